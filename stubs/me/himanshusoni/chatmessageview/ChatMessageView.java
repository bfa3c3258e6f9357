/*
 * Stand-in for ChatMessageView (me.himanshusoni.chatmessageview): the bubble around a chat
 * message, a LinearLayout that shows its children on a plain rounded background.
 */
package me.himanshusoni.chatmessageview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ChatMessageView extends LinearLayout {

    public ChatMessageView(Context context) {
        this(context, null);
    }

    public ChatMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable bubble = new GradientDrawable();
        bubble.setColor(Color.rgb(0xE0, 0xE0, 0xE0));
        bubble.setCornerRadius(12 * getResources().getDisplayMetrics().density);
        setBackground(bubble);
    }
}
