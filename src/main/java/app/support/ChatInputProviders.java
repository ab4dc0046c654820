/*
 * Replaces the chat input's extension panel for private and group conversations with an image
 * provider and a camera provider, both built on the IMKit shared context.
 */
package app.support;

import android.content.Context;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.model.Conversation;

public class ChatInputProviders {

    public static void setupChatInputProviders() {
        // Does nothing when RongIM has no instance, so the providers are only set if this runs
        // after the SDK is initialized.
        if (RongIM.getInstance() != null) {
            final Context context = RongContext.getInstance();

            InputProvider.ExtendProvider[] extendProviders = {
                    new ImageInputProvider(RongContext.getInstance()),
                    new CameraInputProvider(RongContext.getInstance()) };
            RongIM.getInstance();
            // Both conversation types get the same array, so they share the same two provider
            // objects.
            RongIM.resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, extendProviders);
            RongIM.getInstance();
            RongIM.resetInputExtensionProvider(Conversation.ConversationType.GROUP, extendProviders);
        }
    }

}
