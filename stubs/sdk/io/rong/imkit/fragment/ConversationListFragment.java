// Stand-in for the RongCloud IM kit's conversation list (io.rong.imkit, not on Maven Central):
// the current user's conversations, pinned first, then newest first, each with its title, newest
// message and unread count. A tap opens the conversation unless the app's list listener handles
// it. Views are built in code.
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Each resume or data change rebuilds the rows from the client's conversation list, in the
 * client's order, and leaves out any type that shows rejects. The link given to setUri is ignored
 * here; the real kit reads from it which conversation types to show and which to fold into one
 * entry.
 */
public class ConversationListFragment extends Fragment implements RongIMClient.OnDataChangedListener {

    private final ConversationAdapter adapter = new ConversationAdapter();
    private boolean resumed;

    /** The rong://.../conversationlist link; this list shows every conversation one by one. */
    public void setUri(Uri uri) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        FrameLayout root = new FrameLayout(context);
        ListView listView = new ListView(context);
        TextView emptyView = new TextView(context);
        emptyView.setText("暂无会话");
        emptyView.setTextColor(0xFF999999);
        emptyView.setGravity(android.view.Gravity.CENTER);
        root.addView(listView);
        root.addView(emptyView);
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UIConversation conversation = adapter.getItem(position);
                RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
                if (listener == null || !listener.onConversationClick(getActivity(), view, conversation)) {
                    RongIM.getInstance().startConversation(getActivity(), conversation.getConversationType(),
                            conversation.getConversationTargetId(), conversation.getUIConversationTitle());
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
                return listener != null && listener.onConversationLongClick(getActivity(), view, adapter.getItem(position));
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        RongIMClient.addOnDataChangedListener(this);
        reload();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        RongIMClient.removeOnDataChangedListener(this);
    }

    @Override
    public void onDataChanged() {
        if (resumed) {
            reload();
        }
    }

    /** Whether the list shows conversations of this type. */
    protected boolean shows(Conversation.ConversationType type) {
        return true;
    }

    private void reload() {
        List<UIConversation> items = new ArrayList<UIConversation>();
        RongIM rongIM = RongIM.getInstance();
        if (rongIM != null) {
            for (Conversation conversation : rongIM.getRongIMClient().getConversationList()) {
                if (shows(conversation.getConversationType())) {
                    items.add(new UIConversation(conversation, rongIM.getConversationTitle(
                            conversation.getConversationType(), conversation.getTargetId())));
                }
            }
        }
        adapter.setItems(items);
    }

    private static class ConversationAdapter extends BaseAdapter {
        private List<UIConversation> items = new ArrayList<UIConversation>();

        void setItems(List<UIConversation> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public UIConversation getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            UIConversation item = items.get(position);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            if (item.isTop()) {
                row.setBackgroundColor(0xFFF4F4F4);
            }
            TextView title = new TextView(context);
            int unread = item.getUnReadMessageCount();
            title.setText(unread > 0 ? item.getUIConversationTitle() + " (" + unread + ")" : item.getUIConversationTitle());
            title.setTextColor(0xFF333333);
            row.addView(title);
            TextView latest = new TextView(context);
            Message message = item.getConversation().getLatestMessage();
            if (message != null && message.getContent() instanceof TextMessage) {
                latest.setText(((TextMessage) message.getContent()).getContent());
            } else if (message != null && message.getContent() instanceof ImageMessage) {
                latest.setText("[图片]");
            }
            latest.setTextColor(0xFF999999);
            latest.setSingleLine(true);
            row.addView(latest);
            return row;
        }
    }
}
