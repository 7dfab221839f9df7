/*
 * Reads the stored birth date once, when constructed. It then reports whether no date has been
 * entered, or whether the date passes isMoreThan14YearsAgo. A missing date never passes.
 */
package net.selvalix.common.agegateactivity;

import android.content.Context;

import net.selvalix.elf.main.Settings;

public class AgeChecker {

	private final Context context;
	private final YearAndMonthAndDay yam;

	public AgeChecker(Context context) {
		this.context = context;
		Settings s = new Settings(this.context);
		yam = s.getUserBirthYearAndMonth();
	}

	public boolean isAgeNotEnteredYet() {
		return yam == null;
	}

	public boolean isUserOlderThan13Years() {
		return yam != null && yam.isMoreThan14YearsAgo();
	}

}
