package com.talnetec.zytec.util;

import com.talnetec.zytec.ui.teaching.model.TUser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps admin accounts out of teacher lists: the admin account is listed as a teacher of courses.
 */
public class AdminFilter {

	/**
	 * Removes the admins from the list itself.
	 *
	 * @return the same list, or a new empty list for null
	 */
	public static List<TUser> getFilteredAdminTUsers(List<TUser> users) {
		if (users == null) {
			return new ArrayList<TUser>();
		}
		// Removes through the iterator, because removing inside a for-each throws
		// ConcurrentModificationException. The list must support remove().
		Iterator<TUser> iterator = users.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().isAdmin()) {
				iterator.remove();
			}
		}
		return users;
	}

	/**
	 * @return the names of the users who are not admins, joined by "、"; the list is not changed
	 */
	public static StringBuffer getFilteredAdminTUserName(List<TUser> users) {
		StringBuffer names = new StringBuffer();
		if (users != null) {
			for (TUser user : users) {
				if (!user.isAdmin()) {
					// The separator goes only between names, so no admins-free user gives an empty
					// buffer.
					if (names.length() > 0) {
						names.append("、");
					}
					names.append(user.getName());
				}
			}
		}
		return names;
	}
}
