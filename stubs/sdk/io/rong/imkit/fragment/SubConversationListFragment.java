// Stand-in for the RongCloud IM kit's folded conversation list (io.rong.imkit, not on Maven
// Central): the conversations of one type, the type named by the "type" parameter of the hosting
// screen's rong:// link (all types without one).
package io.rong.imkit.fragment;

import android.net.Uri;

import io.rong.imlib.model.Conversation;

import java.util.Locale;

public class SubConversationListFragment extends ConversationListFragment {

    @Override
    protected boolean shows(Conversation.ConversationType type) {
        Uri data = getActivity() != null ? getActivity().getIntent().getData() : null;
        String shown = data != null && data.isHierarchical() ? data.getQueryParameter("type") : null;
        return shown == null || type.name().equals(shown.toUpperCase(Locale.US));
    }
}
