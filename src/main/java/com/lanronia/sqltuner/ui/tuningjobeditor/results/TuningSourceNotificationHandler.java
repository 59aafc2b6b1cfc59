/*
 * Maps model notifications for the source grid; it reuses the parent's viewer, UI-thread dispatch
 * and disposal handling. ADD and REMOVE notifications are translated exactly as in the parent. A
 * SET on a tuning case that passes isUpdateRequired always yields REFRESH_UPDATE. It therefore
 * never asks for a parent refresh or clears a busy flag, and it ignores controller events
 * altogether.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.results;

import com.lanronia.sqltuner.core.model.CaseMarker;
import com.lanronia.sqltuner.core.model.ETCaseSource;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningJob;
import com.lanronia.sqltuner.core.tuningjob.impl.TuningJobControllerEvent;

import org.eclipse.emf.common.notify.Notification;

public class TuningSourceNotificationHandler extends TuningResultsNotificationHandler {

	TuningSourceNotificationHandler(BaseGridViewer viewer) {
		super(viewer);
	}

	@Override
	protected TuningResultsViewerNotification translateNotification(Notification notification) {

		// Starts as NONE with an empty array, so any notification that matches no branch produces
		// nothing to apply.
		int notificationType = TuningResultsViewerNotification.NONE;
		Object[] elements = new Object[0];

		switch (notification.getEventType()) {
		case Notification.ADD:

		case Notification.ADD_MANY:
			// ignore null
			if (notification.getNewValue() == null)
				break;
			notificationType = TuningResultsViewerNotification.ADD;
			// if this is relevant to refresh displays
			if (notification.getNotifier() instanceof ETCaseSource
					|| notification.getNotifier() instanceof ETTuningJob) {
				elements = getNotificationElements(notification.getNewValue());
			} else if (notification.getNotifier() instanceof ETTuningCase
					&& notification.getNewValue() instanceof ETTuningCase) {
				// a child tuning case was added to a tuning case
				elements = new Object[] { notification.getNotifier() };
				notificationType = TuningResultsViewerNotification.REFRESH;
			} else if (notification.getNotifier() instanceof ETTuningCase && (notification
					.getNewValue() instanceof CaseMarker || notification.getOldValue() instanceof CaseMarker)) {
				notificationType = TuningResultsViewerNotification.REFRESH_UPDATE;
				elements = new Object[] { notification.getNotifier() };
			}
			break;
		case Notification.REMOVE:

		case Notification.REMOVE_MANY:
			// ignore null
			if (notification.getOldValue() == null)
				break;
			notificationType = TuningResultsViewerNotification.REMOVE;
			// if this is a notification we care about
			if (notification.getNotifier() instanceof ETCaseSource
					|| notification.getNotifier() instanceof ETTuningJob) {
				elements = getNotificationElements(notification.getOldValue());
			}
			break;
		// Unlike the parent, a SET never becomes REFRESH_PLUS or REFRESH_FREE_BUSY, so a case's
		// parent row and busy state are left untouched by this grid.
		case Notification.SET:
			if (notification.getNotifier() instanceof ETTuningCase && isUpdateRequired(notification)) {
				ETTuningCase tuningCase = (ETTuningCase) notification.getNotifier();
				notificationType = TuningResultsViewerNotification.REFRESH_UPDATE;
				elements = new Object[] { tuningCase };
			}
			break;
		}

		// if nothing is being refreshed then don't run a ui refresh
		if (elements.length == 0) {
			notificationType = TuningResultsViewerNotification.NONE;
		}

		return new TuningResultsViewerNotification(notificationType, elements);
	}

	/**
	 * Left empty, so CASE_DONE and every other controller event are ignored by this grid.
	 */
	@Override
	public void handlerChanged(TuningJobControllerEvent event) {

	}

}
