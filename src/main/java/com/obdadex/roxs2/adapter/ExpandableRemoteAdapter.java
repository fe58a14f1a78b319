/*
 * Drives an expandable list of remote-control groups and their rocks, where each row carries a
 * position picked in a RemoteRockView and each position change is pushed to the matching sub-rox
 * over BLE. When there are several groups, group 0 acts as a summary: its own position and its
 * rocks' positions are derived from groups 1 onward by resolvePositions. Each other group's
 * position comes from its rocks through the single-distinct-value rule in resolveGroupPosition.
 * The constructor sends the stored positions of the non-summary rocks once and resolves
 * everything. Later picks go through selectGroupPosition or selectItemPosition, which set rocks,
 * re-resolve and redraw.
 */
package com.obdadex.roxs2.adapter;

import app.callback2.CommandCallback;
import app.ble.RoxsCommander;
import app.icon.ImageResolver;
import app.mivoro.ChannelData;
import app.mivoro.LedPacket;

import android.content.Context;
import android.widget.TextView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.remote.RemoteGameGroup;
import com.obdadex.roxs2.model.remote.RemoteRockItem;
import com.obdadex.roxs2.view.RemoteRockView;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ExpandableRemoteAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public final RoxsCommander bleManager = RoxsCommander.getInstance();

    public final Context context;
    /**
     * Copied into every LedPacket as lightLevel by sendRoxConfig.
     */
    public final int mode;

    /**
     * Holds the same objects as the constructor's data list, in the same order; index 0 is the
     * summary group whenever more than one group exists.
     */
    public final ArrayList<RemoteGameGroup> groups = new ArrayList<>();

    public ExpandableRemoteAdapter(Context context, ArrayList<MultiItemEntity> data, int mode) {
        super(data);
        this.context = context;
        this.mode = mode;
        // Every entry of data must be a RemoteGameGroup; any other item type makes this cast throw
        // ClassCastException.
        for (MultiItemEntity multiItemEntity : data) {
            groups.add((RemoteGameGroup) multiItemEntity);
        }
        /*
         * 初始化默认显示数据, 单选的情况:
         * 无分组 position取 rockItems 的 position 如果都相同
         * 分组 position取所有分组的 RemoteGameGroup 的position 如果都相同
         * 分名 取第一个分组的 RemoteGameGroup 的position 如果 分组里面 每个Item 的position都相同
         */

        for (int groupIndex = 0; groupIndex < groups.size(); ++groupIndex) {
            // Index 0 is skipped here because, with several groups, its position is derived from
            // the other groups in resolvePositions rather than from its own rocks.
            if (groupIndex > 0) {
                RemoteGameGroup g = groups.get(groupIndex);
                List<RemoteRockItem> rockItems = g.getRockItems();
                Set<Integer> set = new TreeSet<>();
                for (RemoteRockItem rockItem : rockItems) {
                    int position = rockItem.getPosition();
                    // The position picks one of six entries by remainder, e.g. position 8 uses
                    // index 2; a null entry means no packet is sent for that rock.
                    String str = ImageResolver.colorNames[position % 6];
                    if (str != null) {
                        sendRoxConfig(str, rockItem.getRoxs());
                    }
                    set.add(position);
                }
                // Exactly one distinct position across the rocks becomes the group's position,
                // e.g. rocks at 2, 2, 2 give 2; mixed positions such as 1 and 3, or an empty rock
                // list, give -1.
                if (set.size() != 1) {
                    g.setPosition(-1);
                } else {
                    Integer p = ((TreeSet<Integer>) set).first();
                    g.setPosition(p);
                }
            }
        }

        // With a single group the loop above did nothing, so that group's own rocks are sent here
        // instead.
        if (groups.size() == 1) {
            List<RemoteRockItem> rockItems = groups.get(0).getRockItems();
            for (RemoteRockItem rockItem : rockItems) {
                int position = rockItem.getPosition();
                String str = ImageResolver.colorNames[position % 6];
                if (str != null) {
                    sendRoxConfig(str, rockItem.getRoxs());
                }
            }
        }

        // Runs only after every non-summary group has its position, because the multi-group branch
        // reads those stored values.
        resolvePositions();

        // View type 0 is a group header and 1 a rock row; convert switches on these same values.
        addItemType(0, R.layout.item_group);
        addItemType(1, R.layout.item_rock);
    }

    /**
     * Applies the same rule as the constructor: a group whose rocks all share one position takes
     * it, otherwise -1, including when it has no rocks. Callers run this before resolvePositions
     * reads the group.
     */
    public static void resolveGroupPosition(RemoteGameGroup group) {
        List<RemoteRockItem> rockItems = group.getRockItems();
        Set<Integer> set = new TreeSet<>();
        for (RemoteRockItem rockItem : rockItems) {
            set.add(rockItem.getPosition());
        }
        if (set.size() != 1) {
            group.setPosition(-1);
        } else {
            Integer p = ((TreeSet<Integer>) set).first();
            group.setPosition(p);
        }
    }

    /**
     * Builds one LED packet and writes it through the shared RoxsCommander to the sub's host MAC;
     * only the rgb name, the sub index, the host MAC and the adapter's mode vary between calls,
     * and every other field is fixed.
     */
    public final void sendRoxConfig(String rgb, SubRoxs subRoxs) {
        String mac = subRoxs.hostMac;
        ChannelData data = new ChannelData(subRoxs.index, "06");
        LedPacket packet = new LedPacket();
        packet.mode = "06";
        packet.rgb = rgb;
        packet.freq = 10;
        packet.lightLevel = mode;
        packet.lightStart = 20;
        packet.lightEnd = 100;
        packet.time = 65535;
        packet.ledBehavior = "FF";
        packet.mp3Behavior = "FF";
        packet.level = "00";
        packet.subnetControl = data;
        bleManager.writePacket(mac, packet, new CommandCallback(3));
    }

    /**
     * Derives group 0, and with several groups its rocks, from the stored state; it needs at least
     * one group, since groups.get(0) is read in both branches.
     */
    public final void resolvePositions() {
        /*
         * 分名 取第一个分组的 RemoteGameGroup 的position 如果 分组里面 每个Item 的position都相同
         */

        if (groups.size() == 1) {
            RemoteGameGroup g = groups.get(0);
            List<RemoteRockItem> rockItems = g.getRockItems();
            Set<Integer> set = new TreeSet<>();
            for (RemoteRockItem rockItem : rockItems) {
                set.add(rockItem.getPosition());
            }
            if (set.size() != 1) {
                g.setPosition(-1);
            } else {
                Integer p = ((TreeSet<Integer>) set).first();
                g.setPosition(p);
            }
        } else {
            // Collects the positions already stored on groups 1 onward, so each of those groups
            // must be resolved first.
            Set<Integer> groupPoss = new TreeSet<>();
            for (int i = 0; i < groups.size(); ++i) {
                if (i > 0) {
                    RemoteGameGroup g = groups.get(i);
                    int position = g.getPosition();
                    groupPoss.add(position);
                }
            }
            RemoteGameGroup g0 = groups.get(0);
            List<RemoteRockItem> g0Items = g0.getRockItems();

            // Two or more distinct group positions fall through to a per-index comparison. A
            // single shared value goes to the else branch and is copied to group 0 and each of its
            // rocks; that value is -1 when every other group is mixed.
            if (groupPoss.size() != 1) {
                g0.setPosition(-1);

                // Maps each rock index j to the positions of the j-th rock in every other group,
                // e.g. group 1 at [2, 4] (position -1) and group 2 at [2, 2] (position 2) give 0
                // -> {2} and 1 -> {2, 4}.
                Map<Integer, Set<Integer>> map = new HashMap<>();
                for (int i = 0; i < groups.size(); ++i) {
                    if (i > 0) {
                        RemoteGameGroup g = groups.get(i);
                        List<RemoteRockItem> rockItems = g.getRockItems();
                        for (int j = 0; j < rockItems.size(); ++j) {
                            Set<Integer> poss = map.get(j);
                            if (poss == null) {
                                poss = new TreeSet<>();
                                map.put(j, poss);
                            }
                            poss.add(rockItems.get(j).getPosition());
                        }

                    }
                }

                // Each index seen in another group is looked up in group 0's rocks, so group 0
                // must hold at least as many rocks as the longest other group. With the example
                // above, group 0's first rock becomes 2 and its second becomes -1.
                for (Map.Entry<Integer, Set<Integer>> entry : map.entrySet()) {
                    Integer key = entry.getKey();
                    Set<Integer> value = entry.getValue();
                    if (value.size() != 1) {
                        g0Items.get(key).setPosition(-1);
                    } else {
                        Integer p = ((TreeSet<Integer>) value).first();
                        g0Items.get(key).setPosition(p);
                    }
                }
            } else {
                Integer p = ((TreeSet<Integer>) groupPoss).first();
                g0.setPosition(p);
                for (RemoteRockItem rockItem : g0Items) {
                    rockItem.setPosition(p);
                }
            }

        }
    }

    @Override
    public final void convert(BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()) {

            case 0:
                RemoteGameGroup g = (RemoteGameGroup) item;

                TextView tv = helper.getView(R.id.tv_name);
                int id = g.groupId;
                // Group id 0 labels either the all-rocks group or the ungrouped one, chosen by
                // isAll; any other id is formatted into the numbered group label.
                if (id == 0) {
                    if (g.isAll()) {
                        tv.setText(context.getString(R.string.config_remote_all_rock));
                    } else {
                        tv.setText(context.getString(R.string.config_remote_ungrouped));
                    }
                } else {
                    tv.setText(context.getString(R.string.config_remote_group, id));
                }
                int drawableRight = g.isExpanded() ? R.drawable.ic_up : R.drawable.ic_down;
                tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableRight, 0);

                // The adapter position is read at click time, not bind time, so the toggle targets
                // the right row after groups above it expand or collapse.
                helper.setOnClickListener(R.id.tv_name, v -> toggleGroup(helper.getAdapterPosition(), g));

                RemoteRockView rightView = helper.getView(R.id.right_view);
                rightView.setPosition(g.getPosition());
                // A pick on a header goes through selectGroupPosition, which can also change rows
                // outside this group.
                rightView.setOnSelectedListener(position -> selectGroupPosition(position, g));
                break;

            case 1:
                RemoteRockItem r = (RemoteRockItem) item;
                helper.setText(R.id.tv_rock_name, r.getName());
                RemoteRockView rei = helper.getView(R.id.right_view);
                rei.setPosition(r.getPosition());
                rei.setOnSelectedListener(position -> selectItemPosition(position, r));
                break;
        }
    }

    /**
     * Stores the position first, then sends the matching colour packet; when the six-entry lookup
     * yields null, the sub goes through setSubGreen instead.
     */
    public final void setItemPosition(int position, RemoteRockItem rockItemEntity) {
        rockItemEntity.setPosition(position);
        SubRoxs bleRoxs = rockItemEntity.getRoxs();
        String str = ImageResolver.colorNames[position % 6];

        if (str != null) {
            sendRoxConfig(str, bleRoxs);
        } else {
            bleManager.setSubGreen(bleRoxs);
        }
    }

    /** Tapping a group's name opens or closes its rocks. */
    private void toggleGroup(int position, RemoteGameGroup group) {
        if (group.isExpanded()) {
            collapse(position);
        } else {
            expand(position);
        }
    }

    /**
     * A position picked on a group's row goes to each of its rocks; on the summary group 0 (when
     * there are other groups) it goes to the rocks of all the others. Positions are then resolved
     * again and the list redrawn.
     */
    private void selectGroupPosition(int position, RemoteGameGroup group) {
        // Identity, not equals, decides whether the tapped header is group 0, and group 0 only
        // counts as a summary when other groups exist.
        boolean summary = groups.size() > 1 && groups.get(0) == group;
        for (int i = 0; i < groups.size(); ++i) {
            RemoteGameGroup g = groups.get(i);
            // On a summary pick, group 0's own rocks are also set because g == group on the first
            // pass; resolvePositions then replaces the value resolved for group 0 here.
            if (g == group || (summary && i > 0)) {
                for (RemoteRockItem rockItem : g.getRockItems()) {
                    setItemPosition(position, rockItem);
                }
                resolveGroupPosition(g);
            }
        }
        resolvePositions();
        // The whole list is refreshed because one pick can change headers and rocks across several
        // groups.
        notifyDataSetChanged();
    }

    /** A position picked on one rock's row sets that rock, then its group and the summary. */
    private void selectItemPosition(int position, RemoteRockItem rockItem) {
        setItemPosition(position, rockItem);
        for (RemoteGameGroup g : groups) {
            // contains uses equals, so every group holding an equal rock is re-resolved before
            // resolvePositions recomputes group 0 from them.
            if (g.getRockItems().contains(rockItem)) {
                resolveGroupPosition(g);
            }
        }
        resolvePositions();
        notifyDataSetChanged();
    }
}
