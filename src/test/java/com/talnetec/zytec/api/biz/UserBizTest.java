/*
 * Logs in as admin and checks UserBiz reads against the server's seed data, then writes that
 * change admin's own record: mood, face image, phone binding and password. The first read checks
 * must run before the writes, since the writes change what detail() returns. A wrong verify code
 * must fail with the server's own message.
 */
package com.talnetec.zytec.api.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.zytec.exceptions.BizFailure;

import com.talnetec.zytec.TestSupport;
import com.talnetec.zytec.model.BaseModel;
import com.talnetec.zytec.model.User;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The user calls besides login, for admin, whom no other area's test changes. */
@RunWith(RobolectricTestRunner.class)
public class UserBizTest {

    @Test
    public void userCallsReadAndChangeTheServerStore() throws Exception {
        User admin = TestSupport.login("admin", "admin123");

        // detail() with no argument reads the logged-in admin. The int and String overloads read
        // other users, here id 2 and code T001.
        assertEquals("教务管理员", UserBiz.detail().getUser().getUserName());
        assertEquals("李四", UserBiz.detail(2).getUser().getUserName());
        assertEquals("李明", UserBiz.detail("T001").getUser().getUserName());
        assertEquals(5, UserBiz.countNew(1, 0).getTotalCount());
        assertEquals(2, UserBiz.countNew(2, 6).getTotalCount());
        assertEquals(5, UserBiz.getAllUserApps().size());
        List<BaseModel> found = UserBiz.searchUser("李");
        assertEquals("李四", ((User) found.get(0)).getUserName());
        assertEquals("李明", ((User) found.get(1)).getUserName());
        assertEquals(2, UserBiz.getHeadlineInHome(0).size());
        assertEquals(1, UserBiz.getHeadlineInHome(1).size());
        assertTrue(UserBiz.canOpenUserDetail("admin"));
        assertFalse(UserBiz.canOpenUserDetail("20160001"));

        admin.setMood("值班中");
        UserBiz.update(admin);
        assertEquals("值班中", UserBiz.detail().getUser().getMood());
        // A real 40x30 PNG goes into a temp file so that updateFace uploads valid image data. The
        // face value it returns must then match what detail reports.
        File png = File.createTempFile("face", ".png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        String face = UserBiz.updateFace(png);
        assertEquals(face, UserBiz.detail().getUser().getFace());
        UserBiz.bindMobile("13900000005", "246810");
        assertEquals("13900000005", UserBiz.detail().getUser().getPhoneNumber());
        // The second bind uses a wrong code, so it must throw BizFailure carrying the server's
        // text. Reaching fail means the bind went through.
        try {
            UserBiz.bindMobile("13900000006", "000000");
            fail("a wrong verify code binds");
        } catch (BizFailure e) {
            assertEquals("验证码错误", e.getMessage());
        }

        // A fresh login with admin456 proves the change. The finally block puts admin123 back even
        // if that login fails, so a later login as admin with the seed password still works.
        assertTrue(UserBiz.updatePassword("admin456"));
        try {
            TestSupport.login("admin", "admin456");
        } finally {
            UserBiz.updatePassword("admin123");
        }
    }
}
