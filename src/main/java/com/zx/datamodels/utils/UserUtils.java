/*
 * Works out user levels from a credit sequence seeded with 50 and 100 in which each term is the
 * sum of the previous two, and checks permissions by searching a user's comma-separated function
 * codes. toSimpleUser copies only id, name and avatar into a new User.
 */
package com.zx.datamodels.utils;

import com.zx.datamodels.user.bean.entity.User;

public class UserUtils {

	// 第一级需求的积分
	private static final int[] LEVEL_SEED = new int[] { 50, 100 };

	/**
	 * 得到下一级的升级积分<br>
	 * level : 1, 2, 3, 4, ...<br>
	 * credit: 50, 100, 150, 250, 400, 650...<br>
	 * 
	 * @param currentLv
	 * @return
	 */
	public static int getLevelCredit(int currentLv) {

		// The pair walks the sequence 50, 100, 150, 250, ... and lastCredit is returned, so level
		// 1 gives 50, level 3 gives 150, and any level of 1 or less gives 50.
		int level = 1;
		int lastCredit = LEVEL_SEED[0];
		int currentCredit = LEVEL_SEED[1];
		while (level < currentLv) {
			level++;
			int tmp = lastCredit + currentCredit;

			lastCredit = currentCredit;
			currentCredit = tmp;
		}
		return lastCredit;
	}

	public static int getLevel(int credits) {
		int level = 1;

		int lastCredit = LEVEL_SEED[0];
		int currentCredit = LEVEL_SEED[1];

		// The level is one more than the count of sequence terms that do not exceed credits: 0
		// gives 1, 50 gives 2, 120 gives 3, and 100 gives 3 because it reaches the second term.
		while (credits >= lastCredit) {
			level++;
			int tmp = lastCredit + currentCredit;

			lastCredit = currentCredit;
			currentCredit = tmp;
		}
		return level;
	}

	public static boolean isAdmin(User user) {
		return containFunction(user, "1001");
	}
	
	public static boolean isRoleV(User user) {
		// The user must be non-null; only a non-null level above zero counts.
		return user.getLevel() != null && user.getLevel().intValue() > 0;
	}

	public static boolean isJJS(User user) {
		return containFunction(user, "1010");

	}

	/**
	 * User functions are a comma-separated code list compared after trimming. A null user, or a
	 * user with no functions (a guest), gives false.
	 */
	public static boolean containFunction(User user, String funCode) {

		boolean result = false;
		if (user != null && user.getUserFunction() != null) {
			// Codes match exactly after trimming, so " 1001" matches "1001" but "10011" does not.
			String[] functions = user.getUserFunction().split(",");

			for (String function : functions) {
				if (function != null && function.trim().equals(funCode)) {
					result = true;
					break;
				}
			}
		}

		return result;
	}

	public static User toSimpleUser(User user) {
		// The source user must be non-null; every other field of the copy is left at its default.
		User result = new User();
		result.setUserId(user.getUserId());
		result.setUserName(user.getUserName());
		result.setAvatar(user.getAvatar());
		return result;
	}

	public static void main(String[] args) {
		
		// Prints the credits for levels 1 to 9, then the level for each sample credit, including
		// the boundary values 50 and 1700.
		for(int i=1;i<10;i++){
			
			int credit = getLevelCredit(i);
			System.out.println("level: "+i+" credit: "+credit);
		}
		
		int[] testCredit = {50, 70, 100, 120, 1700, 1701, 1699, 2751, 1, 0};

		for(int i=0;i<testCredit.length;i++){
			
			int credit = testCredit[i];
			int level = getLevel(credit);
			System.out.println("credit: "+credit+" level: "+level);
		}

	}

	public static String convertImage(String avatar) {
		return null;
	}
}
