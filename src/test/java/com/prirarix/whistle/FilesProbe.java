package com.prirarix.whistle;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilesProbe {
    static void dump(View v, String indent) {
        String t = v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "";
        System.out.println(indent + v.getClass().getSimpleName() + " id=" + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "-") + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight() + t);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }

    @Test
    public void walk() throws Exception {
        StubServer.start().reset();
        FilesTest.photo("DCIM/Camera/IMG_1.jpg", 0xff2080c0);
        Phone phone = FilesTest.editor().tap(R.id.pic_edit);
        FilesTest.pickPicture(phone, 0).tap("保存");
        android.widget.SlidingDrawer d = (android.widget.SlidingDrawer) phone.current().findViewById(R.id.vertical_drawer_activity_sliding_drawer_vertical_drawer);
        System.out.println("drawer opened=" + d.isOpened() + " moving=" + d.isMoving());
        dump(d, "");
        phone.settle();
        System.out.println("drawer opened=" + d.isOpened() + " moving=" + d.isMoving() + " " + phone.texts());
    }
}
