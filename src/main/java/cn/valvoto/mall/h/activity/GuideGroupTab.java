/*
 * Hosts ShoppingGuideActivity inside an activity group and publishes this instance through a
 * static field. On every resume it restarts the child with clear-top and shows the child's decor
 * view as this group's content. A back press is handled by the group first and then passed on to
 * the current child.
 */
package cn.valvoto.mall.h.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class GuideGroupTab extends ActivityGroup {
    /**
     * Assigned in onCreate. Both onBackPressed and onResume read it rather than this.
     */
    public static ActivityGroup group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        group = this;
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        group.getLocalActivityManager().getCurrentActivity().onBackPressed();
    }

    @Override
    protected void onResume() {


        super.onResume();
        Intent i = new Intent(this, ShoppingGuideActivity.class).addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Window w = group.getLocalActivityManager().startActivity(
                "ShoppingGuideActivity", i);

        View view = w.getDecorView();
        group.setContentView(view);
    }

}
