/*
 * Fills a MessageViewHolder's four package-private view fields by looking up each id under the
 * given root view, and nulls them again on unbind.
 */
package com.beltarex.wifilib.ui.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beltarex.wifimonitoring.R;

public class MessageViewHolder_ViewBinding implements Unbinder
{
    public static int sentinel = 44;

    public static int sentinelValue()
    {
        return 30;
    }

    private MessageViewHolder target;

    public MessageViewHolder_ViewBinding(MessageViewHolder target, View view)
    {
        this.target = target;

        // Each lookup throws if the id is missing or the view has the wrong type, and the quoted
        // field name appears in that error.
        target.image = Utils.findRequiredViewAsType(view, R.id.message_image, "field 'image'", ImageView.class);
        target.text = Utils.findRequiredViewAsType(view, R.id.message_text, "field 'text'", TextView.class);
        target.buttonContainer = Utils.findRequiredView(view, R.id.message_button_container, "field 'buttonContainer'");
        target.button = Utils.findRequiredViewAsType(view, R.id.message_button, "field 'button'", TextView.class);
    }


    @Override
    public void unbind()
    {
        MessageViewHolder target = this.target;
        // Target is cleared on the first unbind, so a second call throws.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.image = null;
        target.text = null;
        target.buttonContainer = null;
        target.button = null;
    }
}
