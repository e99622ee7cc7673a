/*
 * Schedules and cancels one-shot alarms that broadcast an appointment reminder to
 * DisplayAppointmentNotification. Each alarm uses the ticket id as its PendingIntent request code,
 * so cancelNotifications must get the same id that was used when scheduling.
 */
package com.ixlerex.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ixlerex.R;
import com.ixlerex.RegisApplication;
import com.ixlerex.data.Ticket;
import com.ixlerex.receiver.DisplayAppointmentNotification;
import com.ixlerex.service.UrlFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class RegisNotificationManager {
	
	/**
	 * In the unit-test environment the alarm fires 30 seconds from now. Otherwise the ticket time,
	 * in "hh:mm a" form, sets today's hour and minute, and 16 minutes are taken off; for example
	 * "02:30 PM" gives 14:14 today. An unparsable time or a reminder time already past schedules
	 * nothing. isFran false picks the corp text; true or null picks the fran text.
	 */
	public static void setAppointmentNotification(Ticket result, Boolean isFran) {
		Context context = RegisApplication.getInstance();
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
		
		if(UrlFactory.getCurrentEnvironment() == Environments.UNIT_TEST) {
			calendar.add(Calendar.SECOND, 30);
		}else {
			Date date = null;
			try {
				date = sdf.parse(result.getTime());
				Calendar appointmentTime = new GregorianCalendar();
				appointmentTime.setTime(date);
				// Only hour and minute are copied, so the reminder is always for today, with
				// seconds and milliseconds left as they were now.
				calendar.set(Calendar.MINUTE, appointmentTime.get(Calendar.MINUTE));
				calendar.set(Calendar.HOUR_OF_DAY, appointmentTime.get(Calendar.HOUR_OF_DAY));
				calendar.add(Calendar.MINUTE, -16);
			} catch (ParseException e) {
				e.printStackTrace();
				return;
			}
			Date today = new Date();
			if(calendar.getTime().before(today)) {
				return;
			}
		}
		
		Intent notificationIntent = new Intent(context, DisplayAppointmentNotification.class);
		notificationIntent.putExtra("appointmentNotificationId", result.getId());
		if(isFran != null && !isFran) {
			notificationIntent.putExtra("appointmentNotificationText", context.getString(R.string.appointment_notification_text_corp));
		} else {
			notificationIntent.putExtra("appointmentNotificationText", context.getString(R.string.appointment_notification_text_fran));
		}
		
		PendingIntent displayIntent = PendingIntent.getBroadcast(context, result.getId(), notificationIntent, PendingIntent.FLAG_ONE_SHOT);
		
		// RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), displayIntent);
	}
	
	public static void cancelNotifications(int appointmentId) {
		Context context = RegisApplication.getInstance();
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		
		Intent notificationIntent = new Intent(context, DisplayAppointmentNotification.class);
		
		// Intent matching ignores extras, so this bare intent with the same target and request
		// code finds the scheduled one.
		PendingIntent openIntent = PendingIntent.getBroadcast(context, appointmentId, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
		am.cancel(openIntent);
	}
}
