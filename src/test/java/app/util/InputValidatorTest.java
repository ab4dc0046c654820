/*
 * Calls the static checks in InputValidator with the application context and reads each refusal
 * through ShadowToast.getTextOfLatestToast. That method returns the most recent toast, so each
 * text assertion directly follows the call that should have shown it. The cases cover phone
 * length, a six-digit code, a password of at least six letters or digits, and a circle name whose
 * length counts Chinese and Latin characters differently.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The checks run before a form is sent: each refusal tells the user why in a toast.
 */
@RunWith(RobolectricTestRunner.class)
public class InputValidatorTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void phoneMustHaveElevenDigits() {
        // Empty input gets its own message, distinct from the one for ten digits.
        assertFalse(InputValidator.isValidPhone(context, ""));
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        assertFalse(InputValidator.isValidPhone(context, "1380013800"));
        assertEquals("手机号码必须11位", ShadowToast.getTextOfLatestToast());
        // For accepted input only the boolean is checked, not any toast.
        assertTrue(InputValidator.isValidPhone(context, "13800138000"));
    }

    @Test
    public void verificationCodeIsSixDigits() {
        // Six characters including a letter are refused, so length alone does not pass.
        assertFalse(InputValidator.isValidCode(context, "12345a"));
        assertEquals("验证码格式不对", ShadowToast.getTextOfLatestToast());
        assertTrue(InputValidator.isValidCode(context, "123456"));
    }

    @Test
    public void passwordNeedsSixLettersOrDigits() {
        assertFalse(InputValidator.isValidPassword(context, "abc12"));
        assertEquals("请输入密码，不得少于6位", ShadowToast.getTextOfLatestToast());
        assertTrue(InputValidator.isValidPassword(context, "abc123"));
    }

    @Test
    public void circleNameCountsChineseAsOneAndLatinAsHalf() {
        // null is refused with the missing-name message rather than an exception.
        assertFalse(InputValidator.isValidCircleName(context, null));
        assertEquals("请输入圈子名称", ShadowToast.getTextOfLatestToast());
        // Ten Chinese characters fit; eleven do not; twenty Latin letters count as ten.
        assertTrue(InputValidator.isValidCircleName(context, "一二三四五六七八九十"));
        assertFalse(InputValidator.isValidCircleName(context, "一二三四五六七八九十一"));
        assertEquals("圈子名称必须1~10个字", ShadowToast.getTextOfLatestToast());
        // Twenty Latin letters at half each total 10, which meets the limit of 10.
        assertTrue(InputValidator.isValidCircleName(context, "abcdefghijabcdefghij"));
    }
}
