/*
 * Fills a horizontal LinearLayout with up to num square avatar cells taken from the start of a
 * group-user list. The layout is cleared first, so repeated calls replace the previous cells
 * rather than add to them.
 */
package app.group.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.widget.PersonHeadImageView;
import com.zx.datamodels.user.bean.entity.Groupuser;
import com.zx.datamodels.user.bean.entity.User;

import app.util.ViewHelper;

import java.util.List;

public class GroupMemberViews {
    public static void showMembers(LinearLayout showMannagersLayout, List<Groupuser> groupusers, int screenWidth, int num) {
        showMannagersLayout.removeAllViews();
        if (groupusers == null || groupusers.size() == 0) {
            return;
        }

        LayoutInflater layoutInflater = LayoutInflater.from(showMannagersLayout.getContext());
        // Shows at most num entries; a list of 4 with num 6 gives 4 cells. Null entries or users
        // are skipped but still use up a slot. With num 0 or less the loop never runs, so the
        // division below is never reached.
        int count = num > groupusers.size() ? groupusers.size() : num;

        for (int i = 0; i < count; i++) {
            View view = layoutInflater.inflate(R.layout.row_group_member_item, null, false);
            PersonHeadImageView personHeadImageView = (PersonHeadImageView) view.findViewById(R.id.user_avatar);
            Groupuser groupuser = groupusers.get(i);
            if (groupuser == null) {
                continue;
            }

            User user = groupuser.getUser();
            if (user == null) {
                continue;
            }

            personHeadImageView.loadImage(ViewHelper.toAvatarUrl(user.getAvatar()), ViewHelper.isSpecialUser(user));
            // Each cell is screenWidth / num pixels square; 1080 and 6 give 180 px. These params
            // are set explicitly because the inflate call passed no parent.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth / num, screenWidth / num);
            view.setLayoutParams(layoutParams);
            showMannagersLayout.addView(view);
        }
    }
}
