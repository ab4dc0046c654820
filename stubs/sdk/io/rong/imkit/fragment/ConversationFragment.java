// Stand-in for the RongCloud IM kit's chat screen (io.rong.imkit, not on Maven Central): the
// messages of one conversation, oldest first, and an input line with a send button and a button
// per extend provider (picture, camera). The conversation comes from a rong:// link
// (.../conversation/<type>?targetId=..). Views are built in code.
package io.rong.imkit.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Each resume, data change or setUri while shown reloads the whole history from the client and
 * marks the conversation read. Each row shows the sender's name over the message text, or "[图片]"
 * for a picture. Any other content type gets an empty line, where the real kit draws each message
 * type through its own template.
 */
public class ConversationFragment extends Fragment implements RongIMClient.OnDataChangedListener {

    private static final int REQUEST_PROVIDER_BASE = 0x5200;

    private Conversation.ConversationType conversationType;
    private String targetId;
    private ListView listView;
    private EditText inputText;
    private final MessageAdapter adapter = new MessageAdapter();
    private InputProvider.ExtendProvider[] providers = new InputProvider.ExtendProvider[0];
    private boolean resumed;

    /** Shows the conversation the link names; a shown screen switches to it at once. */
    public void setUri(Uri uri) {
        conversationType = Conversation.ConversationType.valueOf(
                uri.getLastPathSegment().toUpperCase(Locale.US));
        targetId = uri.getQueryParameter("targetId");
        if (resumed) {
            reload();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        listView = new ListView(context);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listView.setStackFromBottom(true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                if (listener != null) {
                    listener.onMessageClick(getActivity(), view, adapter.getItem(position));
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                return listener != null && listener.onMessageLongClick(getActivity(), view, adapter.getItem(position));
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout inputBar = new LinearLayout(context);
        inputBar.setOrientation(LinearLayout.HORIZONTAL);
        inputText = new EditText(context);
        inputText.setHint("输入消息");
        inputBar.addView(inputText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        Button sendButton = new Button(context);
        sendButton.setText("发送");
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = inputText.getText().toString();
                if (!TextUtils.isEmpty(text.trim()) && send(TextMessage.obtain(text))) {
                    inputText.setText("");
                }
            }
        });
        inputBar.addView(sendButton);
        root.addView(inputBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        if (conversationType != null) {
            providers = RongIM.getInputExtensionProviders(conversationType);
        }
        if (providers.length > 0) {
            LinearLayout providerBar = new LinearLayout(context);
            providerBar.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < providers.length; i++) {
                final int index = i;
                Button button = new Button(context);
                button.setText(providers[i].getTitle(context));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        providers[index].onPluginClick(ConversationFragment.this, REQUEST_PROVIDER_BASE + index);
                    }
                });
                providerBar.addView(button);
            }
            root.addView(providerBar);
        }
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        int index = requestCode - REQUEST_PROVIDER_BASE;
        if (index >= 0 && index < providers.length) {
            providers[index].onActivityResult(this, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Sends a picture of this device (thumbnail and picture are the same file). */
    public void sendImage(Uri imageUri) {
        send(ImageMessage.obtain(imageUri, imageUri));
    }

    @Override
    public void onDataChanged() {
        if (resumed) {
            reload();
        }
    }

    private boolean send(MessageContent content) {
        if (conversationType == null || RongIM.getInstance() == null
                || RongIM.getInstance().getRongIMClient().sendMessage(conversationType, targetId, content) == null) {
            Toast.makeText(getActivity(), "未连接，发送失败", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void reload() {
        if (conversationType == null || RongIM.getInstance() == null) {
            return;
        }
        RongIMClient client = RongIM.getInstance().getRongIMClient();
        client.clearMessagesUnreadStatus(conversationType, targetId);
        adapter.setMessages(client.getHistoryMessages(conversationType, targetId));
    }

    private class MessageAdapter extends BaseAdapter {
        private List<Message> messages = new ArrayList<Message>();

        void setMessages(List<Message> messages) {
            this.messages = messages;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Message getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return messages.get(position).getMessageId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding / 2, padding, padding / 2);
            final Message message = messages.get(position);
            boolean outgoing = message.getMessageDirection() == Message.MessageDirection.SEND;
            row.setGravity(outgoing ? Gravity.END : Gravity.START);

            UserInfo info = RongIM.getInstance().getUserInfo(message.getSenderUserId());
            final UserInfo sender = info != null ? info : new UserInfo(message.getSenderUserId(), null, null);
            // The sender's name stands where the real kit shows a portrait, so the portrait click
            // and long-click callbacks fire from this text.
            TextView name = new TextView(context);
            name.setText(sender.getName() != null ? sender.getName() : sender.getUserId());
            name.setTextColor(0xFF999999);
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                    if (listener != null) {
                        listener.onUserPortraitClick(getActivity(), message.getConversationType(), sender);
                    }
                }
            });
            name.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                    return listener != null
                            && listener.onUserPortraitLongClick(getActivity(), message.getConversationType(), sender);
                }
            });
            row.addView(name);

            TextView content = new TextView(context);
            if (message.getContent() instanceof TextMessage) {
                content.setText(((TextMessage) message.getContent()).getContent());
            } else if (message.getContent() instanceof ImageMessage) {
                content.setText("[图片]");
            }
            row.addView(content);
            return row;
        }
    }
}
