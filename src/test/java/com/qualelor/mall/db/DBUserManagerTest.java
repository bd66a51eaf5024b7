/*
 * Checks DBUserManager's user table: find returns the user whose login state is set, and findAll
 * returns every stored row. Mobile users are keyed by mobile and the others by email, so creating
 * a user again under the same key updates its token instead of adding a row. Each create makes
 * that user the logged-in one and clears the others, as the loop in the first test checks.
 */
package com.qualelor.mall.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qualelor.mall.TestSupport;
import com.qualelor.mall.bean.UserBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBUserManagerTest {

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    private static UserBean user(String userId, String mobile, String token) {
        UserBean user = new UserBean();
        user.setUserId(userId);
        user.setCustomerMobile(mobile);
        user.setUserToken(token);
        user.setIsMobile(true);
        return user;
    }

    @Test
    public void keepsTheLoggedInUserAndFindsItAgain() {
        DBUserManager manager = DBUserManager.getInstance();
        // An empty table gives null from find, not an exception.
        assertNull(manager.find());
        manager.create(user("1", "13800000001", "t1"));
        assertEquals("t1", manager.find().getUserToken());

        // another account logs in: it becomes the one found, the first one stays stored, logged out
        manager.create(user("2", "13800000002", "t2"));
        assertEquals("2", manager.find().getUserId());
        assertEquals(2, manager.findAll().size());

        // the same mobile again updates its row rather than adding one
        manager.create(user("1", "13800000001", "t3"));
        assertEquals(2, manager.findAll().size());
        assertEquals("t3", manager.find().getUserToken());
        // Only user 1, the last one created, may have login state true; every other stored row
        // must be false.
        for (UserBean bean : manager.findAll()) {
            assertEquals(bean.getUserId().equals("1"), bean.isLoginState());
        }
    }

    @Test
    public void emailUsersAreKeyedByEmail() {
        // Mobile is null and isMobile is false, so the email becomes the key under which both
        // creates land on one row.
        UserBean user = user("3", null, "t1");
        user.setIsMobile(false);
        user.setCustomerEmail("a@b.cn");
        DBUserManager.getInstance().create(user);
        user.setUserToken("t2");
        DBUserManager.getInstance().create(user);
        assertEquals(1, DBUserManager.getInstance().findAll().size());
        assertEquals("t2", DBUserManager.getInstance().find().getUserToken());
        // Deleting the same bean removes its row by that key, leaving the table empty.
        DBUserManager.getInstance().delete(user);
        assertTrue(DBUserManager.getInstance().findAll().isEmpty());
    }
}
