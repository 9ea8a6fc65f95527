/*
 * Shows a title-less dialog listing the two current tasks from Game's static strings. It plays a
 * chalk sound when it opens and a tap sound before the back button closes it.
 */
package net.zallerex.weedfirm;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.thumbspire.weedfirmRP.R;

public class Blackboard extends Dialog {
    public Blackboard(Context context) {
        super(context);
        // Requested in the constructor because the window feature must be set before onCreate
        // calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blackboard);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameActivity.soundManager.play(R.raw.tap);
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        // Runs first so that onCreate has inflated the layout before the task views are looked up
        // below.
        super.show();
        GameActivity.soundManager.play(R.raw.chalk);
        ((TextViewChalk) findViewById(R.id.task1)).setText(Game.task1String);
        ((TextViewChalk) findViewById(R.id.task2)).setText(Game.task2String);
        TextView task1 = (TextViewChalk)findViewById(R.id.task1);
        TextView task2 = (TextViewChalk)findViewById(R.id.task2);
        // Masking out only the strike-through bit keeps every other paint flag. Each opening
        // therefore shows both tasks unstruck, whatever was set on these views before.
        task1.setPaintFlags(task1.getPaintFlags() & ~ Paint.STRIKE_THRU_TEXT_FLAG);
        task2.setPaintFlags(task2.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
    }
}
