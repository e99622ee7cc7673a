/*
 * Sets or cancels the appointment notification for one ticket once the salon's brand data arrives,
 * as chosen by the flag given at construction; errors are ignored.
 */
package com.ixlerex.task;

import com.ixlerex.data.SalonBrandServiceData;
import com.ixlerex.data.Ticket;
import com.ixlerex.network.HttpError;
import com.ixlerex.util.RegisNotificationManager;

public class SalonBrandServiceListener implements TaskResultListener<SalonBrandServiceData>{

	boolean mShowNotifications;
	Ticket mTicket;
	
	public SalonBrandServiceListener(boolean showNotifications, Ticket ticket){
		mShowNotifications=showNotifications;
		mTicket=ticket;
	}
	
	@Override
	public void handleNetworkRequestError(HttpError error){
		
	}
	
	@Override
	public void handleNetworkRequestSuccess(SalonBrandServiceData salonBrandService){
		// With notifications on, the salon's franchise indicator is passed when setting the
		// notification; with them off, the ticket's notifications are cancelled by its id.
		if (mShowNotifications){
			// Throws if the reply has no salon.
			RegisNotificationManager.setAppointmentNotification(mTicket, salonBrandService.getSalon().isFranchiseIndicator());			
		} else{
			RegisNotificationManager.cancelNotifications(mTicket.getId());
		}
	}
	
}
