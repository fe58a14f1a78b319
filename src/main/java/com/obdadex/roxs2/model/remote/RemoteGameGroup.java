/*
 * Group row for an expandable multi-type list, holding a list of RemoteRockItem children, each
 * tied to one SubRoxs and a selected button position. A group built from a RoxsGroup stores that
 * group's available SubRoxs list but starts with no child items. The copy constructor builds an
 * "all" group instead: groupId 0, the source's SubRoxs list, and cloned items that are each
 * flagged isAll. setRockData rebuilds the children from another group's SubRoxs list, then
 * reapplies positions saved by saveRoxPosition, matched by mac. To keep selections across a
 * rebuild, call saveRoxPosition before setRockData.
 */
package com.obdadex.roxs2.model.remote;

import app.collection.CollectionUtils;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.ble.model.RoxsGroup;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.game.GameGroup;
import com.chad.library.adapter.base.entity.IExpandable;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemoteGameGroup extends GameGroup implements MultiItemEntity, IExpandable<RemoteRockItem> {

    private static final long serialVersionUID = 6281719854330473762L;

    /**
     * Child rows. The setters may replace this list with any list, including null, which is why
     * the add, remove and lookup methods check for null.
     */
    private List<RemoteRockItem> mRockItems = new ArrayList<>();
    /**
     * Snapshot of each child's SubRoxs mac mapped to its button position. saveRoxPosition fills it
     * and setRockData reads it.
     */
    private final Map<String, Integer> mMacPosition = new HashMap<>();

    /**
     * True only for groups made by the copy constructor.
     */
    private boolean isAll;
    /**
     * Stays -1 until setPosition assigns a value; this class only hands it back through
     * getPosition.
     */
    private int position = -1;
    private boolean mExpandable = false;

    public RemoteGameGroup(RoxsGroup roxsGroup) {
        // The child list stays empty here until setRockData or addSubItem fills it.
        super.groupId = roxsGroup.groupId;
        updateRoxsList(roxsGroup.getAvailableRoxsList());
    }

    public RemoteGameGroup(RemoteGameGroup remoteGameGroup) {
        // The copy takes groupId 0 rather than the source's id. It shares the source's subRoxsList
        // object, so changes to that list show in both groups.
        super.groupId = 0;
        super.subRoxsList = remoteGameGroup.subRoxsList;
        List<RemoteRockItem> subRockItems = new ArrayList<>();
        // Items are cloned so position changes on the copy leave the source's items alone. The
        // clones still share each SubRoxs, and all of them get isAll set to true.
        for (RemoteRockItem item : remoteGameGroup.mRockItems) {
            RemoteRockItem itemClone = new RemoteRockItem(item);
            subRockItems.add(itemClone);
        }
        this.mRockItems = subRockItems;
        this.isAll = true;
    }

    public void addSubItem(RemoteRockItem item) {
        if (mRockItems == null) {
            mRockItems = new ArrayList<>();
        }
        mRockItems.add(item);
    }

    /**
     * A negative or out-of-range index falls back to appending. For example, index 5 on a list of
     * size 3 appends at index 3.
     */
    public void addSubItem(int position, RemoteRockItem item) {
        if (mRockItems == null || position < 0 || position >= mRockItems.size()) {
            addSubItem(item);
        } else {
            mRockItems.add(position, item);
        }
    }

    public boolean contains(RemoteRockItem item) {
        return mRockItems != null && mRockItems.contains(item);
    }

    @Override
    public int getItemType() {
        // Type 0 marks group rows; RemoteRockItem returns 1, which lets a multi-type adapter tell
        // the two kinds apart.
        return 0;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    public int getPosition() {
        return position;
    }

    public List<RemoteRockItem> getRockItems() {
        return mRockItems;
    }

    public RemoteRockItem getSubItem(int position) {
        // Returns null when the list is null or empty, or when position is past the end.
        if (!hasSubItem() || position >= mRockItems.size()) {
            return null;
        }
        return mRockItems.get(position);
    }

    public int getSubItemPosition(RemoteRockItem item) {
        return mRockItems != null ? mRockItems.indexOf(item) : -1;
    }

    @Override
    public List<RemoteRockItem> getSubItems() {
        return mRockItems;
    }

    public boolean hasSubItem() {
        return mRockItems != null && mRockItems.size() > 0;
    }

    public boolean isAll() {
        return isAll;
    }

    @Override
    public boolean isExpanded() {
        return mExpandable;
    }

    public boolean removeSubItem(RemoteRockItem item) {
        return mRockItems != null && mRockItems.remove(item);
    }

    public boolean removeSubItem(int position) {
        // An out-of-range index returns false instead of throwing.
        if (mRockItems == null || position < 0 || position >= mRockItems.size()) {
            return false;
        } else {
            mRockItems.remove(position);
            return true;
        }
    }

    public void saveRoxPosition() {
        // Clearing first drops macs that are no longer present. If two items share a mac, the
        // later item's position wins.
        mMacPosition.clear();
        for (RemoteRockItem rockItem : mRockItems) {
            mMacPosition.put(rockItem.getRoxs().mac, rockItem.getPosition());
        }
    }

    public void selectedRock(int rockPosition, int buttonPosition) {
        // When the chosen item is flagged all, the button position is applied to every item in the
        // group; otherwise only to that item. RemoteRockItem.setPosition stores the value mod 6,
        // so 7 becomes 1.
        RemoteRockItem rockItem = mRockItems.get(rockPosition);
        if (rockItem.isAll()) {
            for (RemoteRockItem item : mRockItems) {
                item.setPosition(buttonPosition);
            }
        } else {
            rockItem.setPosition(buttonPosition);
        }
    }

    @Override
    public void setExpanded(boolean expanded) {
        mExpandable = expanded;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setRockData(RemoteGameGroup gameGroup) {
        // Builds one item per SubRoxs in the other group. Each is named by formatting
        // screen_roxs_name with a 1-based index and gets the default position i % 5. For example,
        // i = 6 gives name index 7 and position 1.
        mRockItems.clear();
        List<SubRoxs> subRoxsList = gameGroup.subRoxsList;
        for (int i = 0; i < subRoxsList.size(); i++) {
            RemoteRockItem remoteRockItem = new RemoteRockItem(String.format(App.instance.getString(R.string.screen_roxs_name), i + 1), subRoxsList.get(i), i);
            mRockItems.add(remoteRockItem);
        }
        // With no saved snapshot, the rebuilt items keep their default positions.
        if (CollectionUtils.isEmpty(mMacPosition)) {
            return;
        }
        // Restores saved positions by mac. Items whose mac is not in the snapshot keep the i % 5
        // default.
        for (RemoteRockItem rockItem : mRockItems) {
            for (Map.Entry<String, Integer> entry : mMacPosition.entrySet()) {
                if (entry.getKey().equals(rockItem.getRoxs().mac)) {
                    rockItem.setPosition(entry.getValue());
                }
            }
        }
    }

    public void setRockItems(List<RemoteRockItem> rockItems) {
        mRockItems = rockItems;
    }

    public void setSubItems(List<RemoteRockItem> subItems) {
        mRockItems = subItems;
    }

    @Override
    public void updateRoxsList(List<SubRoxs> subRoxsList) {
        // The superclass hook sees the new list before it is stored. The list itself is kept, not
        // a copy.
        super.updateRoxsListBefore(subRoxsList);
        this.subRoxsList = subRoxsList;
    }
}
