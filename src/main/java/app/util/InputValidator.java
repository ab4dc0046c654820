/*
 * Checks user-entered form fields one at a time. Each method tests its rules in order, shows a
 * short toast naming the first rule that fails and returns false. It returns true silently when
 * every rule passes, so callers only need to branch on the result. Lengths come either from
 * String.length or from StringUtils.getLength, depending on the field.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

import com.velnorel.base.model.BisMarketModel;
import com.velnorel.base.model.BisTag;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.common.utils.StringUtils;

import java.util.List;

/**
 * 数据检验
 */
public class InputValidator {

    public static boolean isValidCode(Context context, String code) {
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showShortToast(context, "请输入验证码");
            return false;
        } else if (!code.matches("[0-9]{6}")) {
            ToastUtil.showShortToast(context, "验证码格式不对");
            return false;
        }
        return true;
    }

    public static boolean isValidPassword(Context context, String password) {
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showShortToast(context, "请输入密码");
            return false;
        } else if (!password.matches("[A-Za-z0-9]{6,256}")) {
            ToastUtil.showShortToast(context, "请输入密码，不得少于6位");
            return false;
        }
        return true;
    }

    public static boolean isValidPhone(Context context, String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showShortToast(context, "请输入手机号");
            return false;
        } else if (phone.length() != 11) {
            ToastUtil.showShortToast(context, "手机号码必须11位");
            return false;
        } else if (!Patterns.PHONE.matcher(phone).matches()) {
            ToastUtil.showShortToast(context, "手机号码格式不对");
            return false;
        }
        return true;
    }

    public static boolean isValidNickname(Context context, String nickname) {
        if (TextUtils.isEmpty(nickname)) {
            ToastUtil.showShortToast(context, "请输入昵称");
            return false;
        } else if (nickname.length() < 1 || StringUtils.getLength(nickname) > 10) {
            ToastUtil.showShortToast(context, "昵称必须1~10个字");
            return false;
        }
        return true;
    }

    public static boolean isValidCircleName(Context context, String circleName) {
        if (TextUtils.isEmpty(circleName)) {
            ToastUtil.showShortToast(context, "请输入圈子名称");
            return false;
        } else if (circleName.length() < 1 || StringUtils.getLength(circleName) > 10) {
            ToastUtil.showShortToast(context, "圈子名称必须1~10个字");
            return false;
        }
        return true;
    }

    public static boolean isValidSignature(Context context, String signature) {
        // Optional field: only the upper limit is enforced.
        if (StringUtils.getLength(signature) > 30) {
            ToastUtil.showShortToast(context, "用户签名不能超过30个字");
            return false;
        }
        return true;
    }

    public static boolean isValidLongSignature(Context context, String signature) {
        // Same rule as isValidSignature with a limit of 200.
        if (StringUtils.getLength(signature) > 200) {
            ToastUtil.showShortToast(context, "用户签名不能超过200个字");
            return false;
        }
        return true;
    }

    public static boolean isValidCircleIntro(Context context, String intro) {
        if (StringUtils.getLength(intro) > 200) {
            ToastUtil.showShortToast(context, "圈子简介不能超过200个字");
            return false;
        }
        return true;
    }

    /**
     * A null or empty list and a list with nothing selected both fail with the same toast.
     */
    public static boolean hasSelection(Context context, List<BisMarketModel> array) {
        if (CollectionUtils.isEmpty(array)) {
            ToastUtil.showShortToast(context, "至少选择一个");
            return false;
        }
        int selectionCount = 0;
        // Counts every item rather than stopping at the first selected one; only a count of zero
        // matters.
        for (int i = 0; i < array.size(); i++) {
            if (array.get(i).isSelected()) {
                selectionCount++;
            }
        }

        if (selectionCount == 0) {
            ToastUtil.showShortToast(context, "至少选择一个");
            return false;
        }

        return true;
    }

    /**
     * 验证标签
     *
     * @param currentTags 当前标签，用于判断重复
     */
    public static boolean isValidTag(Context context, String tag, List<BisTag> currentTags) {
        if (TextUtils.isEmpty(tag)) {
            ToastUtil.showShortToast(context, "请填写标签");
            return false;
        } else if (StringUtils.getLength(tag) > 8) {
            ToastUtil.showShortToast(context, "标签自多不超过8个字");
            return false;
        } else if (currentTags != null) {
            for (int i = 0; i < currentTags.size(); i++) {
                if (tag.equals(currentTags.get(i).getTag())) {
                    ToastUtil.showShortToast(context, "标签已添加，请重新输入");
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isValidIdCard(Context context, String idCard) {
        if (TextUtils.isEmpty(idCard)) {
            ToastUtil.showShortToast(context, "请填写身份证号");
            return false;
        } else if (idCard.length() > 20) {
            ToastUtil.showShortToast(context, "身份证格式不正确");
            return false;
        }
        return true;
    }

    /**
     * 判断是否太长，上限100个字
     */
    public static boolean isValidContentLength(Context context, String content, String areaTitle) {
        // Null content passes; the limit counts chars with String.length, and the toast is
        // prefixed with areaTitle, e.g. "备注" gives "备注内容太长".
        if (content != null && content.length() > 100) {
            ToastUtil.showShortToast(context, areaTitle + "内容太长");
            return false;
        }
        return true;
    }

    public static boolean isValidRemark(Context context, String remark) {
        // A null remark passes without calling getLength.
        if (remark != null && StringUtils.getLength(remark) > 300) {
            ToastUtil.showShortToast(context, "备注不能超过300个字");
            return false;
        }
        return true;
    }

}
