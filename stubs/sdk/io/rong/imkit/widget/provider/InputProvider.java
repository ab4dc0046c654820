// Stand-in for the RongCloud IM kit's input providers (io.rong.imkit, not on Maven Central): an
// extend provider is a button under the chat input (picture, camera, ...) that opens another
// screen and sends what comes back.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;

import io.rong.imkit.RongContext;
import io.rong.imkit.fragment.ConversationFragment;

public abstract class InputProvider {

    private final RongContext context;

    public InputProvider(RongContext context) {
        this.context = context;
    }

    public RongContext getContext() {
        return context;
    }

    public abstract static class ExtendProvider extends InputProvider {

        public ExtendProvider(RongContext context) {
            super(context);
        }

        /** Text of the provider's button. */
        public abstract CharSequence getTitle(Context context);

        /** Opens the provider's screen from the fragment with this request code. */
        public abstract void onPluginClick(ConversationFragment fragment, int requestCode);

        /** The screen's result; the provider sends what it got through the fragment. */
        public abstract void onActivityResult(ConversationFragment fragment, int resultCode, Intent data);
    }
}
