/*
 * Flattens an ordered list of titled sections of user groups into one scrolling list, with sticky
 * section headers and a fast-scroll section index. Headers take no positions of their own.
 * getCount, getGroupAt, getSectionForPosition and getPositionForSection each walk the public
 * sections list and add up section sizes to map between flat positions and sections. Callers fill
 * that list and then call notifyDataSetChanged. Each row shows a group and opens its group chat
 * when tapped.
 */
package app.group;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cc.fentefen.youbiquan.R;

import com.makeramen.roundedimageview.RoundedImageView;
import com.velnorel.base.widget.text.ForumTextView;
import com.zx.datamodels.user.bean.entity.Usergroup;

import com.nostra13.universalimageloader.core.ImageLoader;

import app.util.ViewHelper;
import app.util.DisplayOptionsFactory;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class GroupSectionAdapter extends BaseAdapter implements SectionIndexer, StickyListHeadersAdapter {

    /**
     * Each pair holds a header title and that section's groups, kept in display order. The list is
     * public and filled directly by callers, so the adapter must be notified after each change.
     */
    public List<Pair<String, List<Usergroup>>> sections = new ArrayList<>();
    private Context context;
    /**
     * Only the value 2 is checked, in the row click handler, where it also sends the enter-chat
     * broadcast.
     */
    private int mode;

    public GroupSectionAdapter(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        // The row count is the sum of the section sizes, so sections sized [3,2,4] give 9.
        int cnt = 0;
        for (int i = 0; i < sections.size(); ++i) {
            cnt += sections.get(i).second.size();
        }
        return cnt;
    }

    @Override
    public Object getItem(int position) {
        return getGroupAt(position);
    }

    /**
     * Maps a flat position to its group by walking the sections with a running start offset. With
     * sizes [3,2,4], position 4 skips section 0 (positions 0..2), lands in section 1 (positions
     * 3..4) and returns that section's element 4-3=1. A negative position or one past the end
     * returns null, and bindGroup then binds nothing.
     */
    public Usergroup getGroupAt(int position) {
        int startInd = 0;
        for (int i = 0; i < sections.size(); ++i) {
            if (position >= startInd && position < (startInd + sections.get(i).second.size())) {
                return sections.get(i).second.get(position - startInd);
            }
            startInd += sections.get(i).second.size();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a holder is inflated and bound once and stored as the view's tag.
        // Later calls fetch it from the tag, so only bindGroup runs for each position.
        GroupItemHolder holder = null;
        if (convertView == null) {
            holder = new GroupItemHolder();
            convertView = View.inflate(context, R.layout.row_group_item, null);
            holder.bindViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupItemHolder) convertView.getTag();
        }
        bindGroup(holder, getGroupAt(position));
        return convertView;
    }


    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder;
        if (convertView == null) {
            holder = new HeaderHolder();
            convertView = View.inflate(context, R.layout.pinned_head_view_header, null);
            holder.headerText = (TextView) convertView.findViewById(R.id.header);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }
        // The header shows the title of the section that contains this position, so the position
        // must lie within 0..getCount()-1.
        int section = getSectionForPosition(position);
        String title = sections.get(section).first;
        holder.headerText.setText(title);
        return convertView;
    }


    @Override
    public long getHeaderId(int position) {
        // The sticky-header list puts consecutive rows that share an id under one header, so the
        // section index serves as that id.
        return getSectionForPosition(position);
    }

    public View b(int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public Object[] getSections() {
        return getSectionTitles();
    }

    @Override
    public int getPositionForSection(int section) {
        // clamp the section index into the valid range
        if (section < 0) {
            section = 0;
        }
        if (section >= sections.size()) {

            section = sections.size() - 1;
        }

        // A section starts at the sum of the sizes before it, so with sizes [3,2,4] section 2
        // starts at 5. An index past the end is first clamped to the last section. With no
        // sections the index becomes -1, the loop never runs, and 0 is returned.
        int startInd = 0;
        for (int i = 0; i < sections.size(); i++) {
            if (section == i) {
                return startInd;
            } else {
                startInd += sections.get(i).second.size();
            }
        }

        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // This is the same walk as getGroupAt, but it returns the section index, or -1 when the
        // position falls in no section.
        int startInd = 0;
        for (int i = 0; i < sections.size(); ++i) {
            if (position >= startInd && position < (startInd + sections.get(i).second.size())) {
                return i;
            }
            startInd += sections.get(i).second.size();
        }
        return -1;
    }

    /**
     * Returns the titles in section order; getSections hands them out as the fast-scroll index
     * objects.
     */
    public String[] getSectionTitles() {
        String[] headings = new String[sections.size()];
        for (int i = 0; i < headings.length; i++) {
            headings[i] = sections.get(i).first;
        }
        return headings;
    }

    /**
     * A null group leaves a recycled row with its previous text, image and click listener.
     */
    public void bindGroup(GroupItemHolder holder, final Usergroup group) {
        if (group != null) {
            holder.groupName.setText(group.getGroupname());
            holder.groupIntro.setText(group.getIntroduce());
            ImageLoader.getInstance().displayImage(ViewHelper.toPhotoUrl(group.getPortraituri()), holder.groupImage,
                    DisplayOptionsFactory.groupRoundOptions(context));

            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chat opens only when the chat SDK instance exists. In mode 2 the
                    // enter-chat broadcast follows, but only after a chat has been started.
                    if (RongIM.getInstance() != null) {
                        RongIM.getInstance().startGroupChat(context, String.valueOf(group.getUsergroupid()), group.getGroupname());

                        if (mode == 2) {
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("action_enter_chat"));
                        }
                    }
                }
            });
        }
    }

    private class HeaderHolder {

        TextView headerText;

    }

    /**
     * Empties every section and redraws the list as empty.
     */
    public void clear() {
        sections.clear();
        notifyDataSetChanged();
    }

    public static class GroupItemHolder {
        View rootView;

        RoundedImageView groupImage;

        ForumTextView groupName;

        ForumTextView groupIntro;

        public GroupItemHolder bindViews(View rootView) {
            this.rootView = rootView;
            this.groupImage = (RoundedImageView) rootView.findViewById(R.id.group_img_iv);
            this.groupName = (ForumTextView) rootView.findViewById(R.id.group_name_tv);
            this.groupIntro = (ForumTextView) rootView.findViewById(R.id.group_intr_tv);
            return this;
        }
    }

}
