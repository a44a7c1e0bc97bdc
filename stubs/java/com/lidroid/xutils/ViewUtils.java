// Stand-in for xUtils 2 ViewUtils: sets the activity's @ViewInject fields from findViewById.
package com.lidroid.xutils;

import android.app.Activity;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewUtils {
	public static void inject(Activity activity) {
		for (Field f : activity.getClass().getDeclaredFields()) {
			// Only @ViewInject is handled; xUtils also binds event annotations such as @OnClick.
			ViewInject inject = f.getAnnotation(ViewInject.class);
			if (inject == null) continue;
			f.setAccessible(true);
			try {
				f.set(activity, activity.findViewById(inject.value()));
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
