/*
 * Copies each edit of a role's text field into the UserRole stored at a fixed index of
 * ProfileFragment's role list; only afterTextChanged does any work.
 */
package com.obdadex.roxs2.fragment.tab.more;

import android.text.Editable;
import android.text.TextWatcher;

import com.obdadex.roxs2.model.user.UserRole;

public final class RoleInputWatcher implements TextWatcher {
    public final ProfileFragment owner;
    /**
     * Fixed at construction, so the watcher keeps writing to this index even if the list later
     * changes.
     */
    public final int position;

    public RoleInputWatcher(final ProfileFragment owner, final int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
    }

    @Override
    public void afterTextChanged(final Editable s) {
        ((UserRole) ProfileFragment.getRoleData(owner).get(position)).setInput(s.toString());
    }
}
