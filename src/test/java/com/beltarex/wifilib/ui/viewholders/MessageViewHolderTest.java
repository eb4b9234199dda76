/*
 * Inflates the message layout and drives one MessageViewHolder through three states: a message
 * with a button, one without, and hidden, followed by release. Each step checks visibility, text,
 * image, and that a click on the button's container reaches the given listener.
 */
package com.beltarex.wifilib.ui.viewholders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.beltarex.wifilib.app.MonitoringApplication;
import com.beltarex.wifimonitoring.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageViewHolderTest {

    @Test
    public void showsTextImageAndButtonOnlyWhenItHasOne() {
        final MonitoringApplication app = (MonitoringApplication) RuntimeEnvironment.getApplication();
        // With a null parent the inflated root is the layout's own top view, so the holder's show
        // and hide act on it directly.
        final View root = LayoutInflater.from(app).inflate(R.layout.view_message, null);
        final MessageViewHolder holder = new MessageViewHolder(root);
        final boolean[] clicked = {false};

        holder.showMessage(R.string.wifi_state_disabled, R.drawable.message_wifi_off, R.string.turn_on_wifi,
                v -> clicked[0] = true);
        assertEquals(View.VISIBLE, root.getVisibility());
        assertEquals(app.getString(R.string.wifi_state_disabled),
                ((TextView) root.findViewById(R.id.message_text)).getText().toString());
        assertTrue(((ImageView) root.findViewById(R.id.message_image)).getDrawable() != null);
        assertEquals(app.getString(R.string.turn_on_wifi),
                ((TextView) root.findViewById(R.id.message_button)).getText().toString());
        // The click goes to the container, not the button's text view, so the listener must be
        // attached to the container.
        root.findViewById(R.id.message_button_container).performClick();
        assertTrue(clicked[0]);

        // A button text of 0 with a null listener stands for a message with no button, which must
        // hide the whole container.
        holder.showMessage(R.string.message_service_off, R.drawable.message_service_off, 0, null);
        assertEquals(View.GONE, root.findViewById(R.id.message_button_container).getVisibility());

        holder.hide();
        assertEquals(View.GONE, root.getVisibility());
        // Release comes last because nothing on the holder is checked after it.
        holder.release();
    }
}
