/*
 * Routes tuning model changes and tuning job controller events to the shared grid viewer so that
 * its rows follow the model. modelChanged passes an EMF Notification to translateNotification,
 * which reduces it to a TuningResultsViewerNotification: one type code plus the tuning cases it
 * affects. handleNotification then runs on the UI thread and turns that type into add, remove or
 * refresh calls on the viewer. handlerChanged skips translation and sends a finished case straight
 * to handleNotification. A result with no elements becomes NONE and never reaches the display, and
 * widget-disposed SWT errors raised during an update are swallowed.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.results;

import com.lanronia.sqltuner.core.model.CaseMarker;
import com.lanronia.sqltuner.core.model.ETCaseSource;
import com.lanronia.sqltuner.core.model.ETEnumCaseExecution;
import com.lanronia.sqltuner.core.model.ETEnumIndexOptimizationState;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningCaseType;
import com.lanronia.sqltuner.core.model.ETTuningJob;
import com.lanronia.sqltuner.core.tuningjob.impl.TuningJobControllerEvent;
import com.lanronia.sqltuner.core.tuningjob.manager.IModelChangeListener;
import com.lanronia.talon.ui.ETWorkbenchUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;

public class TuningResultsNotificationHandler implements IModelChangeListener {

	/**
	 * Every update goes to this viewer; it is set once, in the constructor.
	 */
	private BaseGridViewer viewer;

	TuningResultsNotificationHandler(BaseGridViewer viewer) {
		this.viewer = viewer;
	}

	/**
	 * Used by the disposal checks before and during an update.
	 */
	public Grid getGrid() {
		return this.viewer.getGrid();
	}

	@Override
	public void handlerChanged(TuningJobControllerEvent event) {
		// Controller event types other than CASE_DONE fall to the default branch and are ignored.
		switch (event.getEventType()) {
		// Only a finished case is handled, and only when the event carries it: that case's busy
		// state is cleared and its row refreshed.
		case TuningJobControllerEvent.CASE_DONE:

			if (!(event.getData() instanceof ETTuningCase)) {
				return;
			}

			// The finished case is wrapped in a one-element array, so its busy flag is cleared and
			// its row is refreshed with its labels.
			handleNotification(new TuningResultsViewerNotification(TuningResultsViewerNotification.REFRESH_FREE_BUSY,
					new Object[] { event.getData() }));
			break;
		default:
			break;
		}
	}

	@Override
	public void modelChanged(Notification notification) {

		// Once the grid is disposed, model changes are dropped here without being translated;
		// handleNotification checks disposal again inside its UI runnable.
		if (getGrid().isDisposed()) {
			return;
		}

		TuningResultsViewerNotification viewerNotification = translateNotification(notification);
		handleNotification(viewerNotification);
	}

	/**
	 * Protected so that subclasses can map notifications their own way. The result always carries
	 * an elements array, never null, and its type is forced to NONE when that array is empty. For
	 * example, ADD_MANY from an ETTuningJob with new value [caseA, marker] gives ADD with [caseA].
	 * The same call with [marker] alone gives NONE.
	 */
	protected TuningResultsViewerNotification translateNotification(Notification notification) {

		int notificationType = TuningResultsViewerNotification.NONE;
		Object[] elements = new Object[0];

		switch (notification.getEventType()) {
		// ADD has no break, so single and multiple adds share the handling below.
		case Notification.ADD:

		case Notification.ADD_MANY:
			// ignore null
			if (notification.getNewValue() == null)
				break;
			// ADD is only provisional: if the notifier matches none of the branches below,
			// elements stays empty and the type is reset to NONE at the end.
			notificationType = TuningResultsViewerNotification.ADD;
			// if this is relevant to refresh displays
			if (notification.getNotifier() instanceof ETCaseSource
					|| notification.getNotifier() instanceof ETTuningJob) {
				elements = getNotificationElements(notification.getNewValue());
			} else if (notification.getNotifier() instanceof ETTuningCase
					&& notification.getNewValue() instanceof ETTuningCase) {
				// a child tuning case was added to a tuning case
				elements = new Object[] { notification.getNotifier() };
				// Refreshing with label updates off is enough for the new child row to appear
				// under its parent case.
				notificationType = TuningResultsViewerNotification.REFRESH;
			} else if (notification.getNotifier() instanceof ETTuningCase && (notification
					.getNewValue() instanceof CaseMarker || notification.getOldValue() instanceof CaseMarker)) {
				// A marker added to a case only changes how that case's row looks, so the row is
				// refreshed with its labels.
				notificationType = TuningResultsViewerNotification.REFRESH_UPDATE;
				elements = new Object[] { notification.getNotifier() };
			}
			break;
		// REMOVE falls through to REMOVE_MANY, so both share the handling below.
		case Notification.REMOVE:

		case Notification.REMOVE_MANY:
			// ignore null
			if (notification.getOldValue() == null)
				break;
			// Only sources and jobs yield elements here; a removal reported by a tuning case ends
			// as NONE.
			notificationType = TuningResultsViewerNotification.REMOVE;
			// if this is a notification we care about
			if (notification.getNotifier() instanceof ETCaseSource
					|| notification.getNotifier() instanceof ETTuningJob) {
				elements = getNotificationElements(notification.getOldValue());
			}
			break;
		case Notification.SET:
			if (notification.getNotifier() instanceof ETTuningCase && isUpdateRequired(notification)) {
				ETTuningCase tuningCase = (ETTuningCase) notification.getNotifier();
				notificationType = TuningResultsViewerNotification.REFRESH_UPDATE;
				elements = new Object[] { tuningCase };
				// REFRESH_PLUS makes handleNotification refresh the case's parent before the case
				// itself.
				if (isParentUpdateRequired(notification)) {
					notificationType = TuningResultsViewerNotification.REFRESH_PLUS;
				}

				// feature 0 became true on a case that is not of SIMPLE type
				if (notification.getFeatureID(Boolean.class) == 0
						&& notification.getNewValue().equals(Boolean.TRUE)
						&& tuningCase.getType() != ETTuningCaseType.SIMPLE) {
					notificationType = TuningResultsViewerNotification.REFRESH_FREE_BUSY;
				}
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
	 * Method to get the appropriate notification elements from the source object.
	 * If value is a list then the tuning cases it contains are returned, otherwise
	 * the value itself if it is a tuning case.
	 * 
	 * @param value
	 */
	protected Object[] getNotificationElements(Object value) {

		// Always assigned by one of the branches below, so a non-list value that is not a tuning
		// case yields an empty array rather than null.
		Object[] elements = null;
		// if a list then keep only its tuning cases
		if (value instanceof List<?>) {
			List<Object> elementList = new ArrayList<Object>();

			// Each entry passes through getElements, so anything other than a tuning case is
			// dropped; [caseA, marker, caseB] becomes [caseA, caseB].
			for (Object element : (List<?>) value) {
				elementList.addAll(getElements(element));
			}
			elements = elementList.toArray();
		}
		// otherwise just the value if it is a tuning case
		else {
			elements = getElements(value).toArray();
		}

		return elements;
	}

	/**
	 * Returns a one-element or an empty list, so callers can addAll without any branch of their
	 * own.
	 */
	private List<Object> getElements(Object element) {
		// only include tuning cases
		if (element instanceof ETTuningCase) {
			return Arrays.asList(element);
		}

		return Collections.emptyList();
	}

	/**
	 * Checks whether the notification changes a tuning case feature that is shown
	 * in the grid.
	 * 
	 * @param notification
	 */
	protected boolean isUpdateRequired(Notification notification) {
		// Old and new values are compared with != (reference identity), not equals; the notifier
		// must also be a tuning case, and the feature must be one of the listed IDs.
		if (notification.getOldValue() != notification.getNewValue() && notification.getNotifier() instanceof ETTuningCase
				&& (notification.getFeatureID(Boolean.class) == 0
						|| notification.getFeatureID(String.class) == 1
						|| notification.getFeatureID(ETEnumCaseExecution.class) == 12
						|| notification.getFeatureID(Boolean.class) == 13
						|| notification.getFeatureID(
								Boolean.class) == 10
						|| notification.getFeatureID(
								Boolean.class) == 11
						|| notification.getFeatureID(Float.class) == 7
						|| notification.getFeatureID(Map.Entry.class) == 15
						|| notification.getFeatureID(ETEnumIndexOptimizationState.class) == 17)) {
			return true;
		}

		return false;
	}

	/**
	 * True when the case has a parent and its new value equals EXECUTED; true for any feature-7
	 * change, whether the case has a parent or not.
	 */
	private boolean isParentUpdateRequired(Notification notification) {
		if ((notification.getNotifier() instanceof ETTuningCase
				&& ((ETTuningCase) notification.getNotifier()).getParent() != null && notification.getNewValue() != null
				&& notification.getNewValue().equals(ETEnumCaseExecution.EXECUTED))
				|| notification.getFeatureID(
						Float.class) == 7) {
			return true;
		}

		return false;
	}

	private void handleNotification(TuningResultsViewerNotification notification) {
		// not valid notifications types
		if (notification.getType() == TuningResultsViewerNotification.NONE) {
			return;
		}

		// syncExec blocks the calling thread until the UI thread has run the update, so each
		// notification is applied before the caller continues.
		ETWorkbenchUtil.getDisplay().syncExec(new Runnable() {

			@Override
			public void run() {
				// check that we aren't trying to update a disposed grid
				if (getGrid().isDisposed()) {
					return;
				}

				try {
					switch (notification.getType()) {
					case TuningResultsViewerNotification.ADD:
						// New cases are added directly under the viewer's input, as top-level
						// rows.
						viewer.add(viewer.getInput(), notification.getElements());
						break;
					case TuningResultsViewerNotification.REMOVE:
						viewer.remove(viewer.getInput(), notification.getElements());
						break;
					case TuningResultsViewerNotification.REFRESH:
						for (Object element : notification.getElements()) {
							// Label updates are off, so only the element's structure is refreshed.
							viewer.refresh(element, false);
						}
						break;
					case TuningResultsViewerNotification.REFRESH_UPDATE:
						for (Object element : notification.getElements()) {
							viewer.refresh(element, true);
						}
						break;
					case TuningResultsViewerNotification.REFRESH_PLUS:
						for (Object element : notification.getElements()) {
							// The cast holds because translateNotification sets REFRESH_PLUS only
							// with a single ETTuningCase element; each parent is refreshed before
							// any case row is refreshed.
							viewer.refresh(((ETTuningCase) element).getParent());
						}
						for (Object element : notification.getElements()) {
							viewer.refresh(element, true);
						}
						break;
					case TuningResultsViewerNotification.REFRESH_FREE_BUSY:
						for (Object element : notification.getElements()) {
							// The busy flag is cleared before the refresh, so the redrawn row no
							// longer shows the case as busy.
							viewer.setBusyElement(element, false);
							viewer.refresh(element, true);
						}
						break;
					default:
						;
					}
				} catch (SWTException e) {
					// The grid may be disposed while an update is running, so only that error is
					// ignored; every other SWT error is rethrown.
					if (e.code != SWT.ERROR_WIDGET_DISPOSED) {
						throw e;
					}
				}
			}
		});
	}

	/**
	 * Immutable pair of a type code (NONE to REFRESH_FREE_BUSY) and the elements it applies to;
	 * NONE tells handleNotification to do nothing.
	 */
	static class TuningResultsViewerNotification {
		public static final int NONE = 0;
		public static final int ADD = 1;
		public static final int REMOVE = 2;
		public static final int REFRESH = 3;
		public static final int REFRESH_UPDATE = 4;
		public static final int REFRESH_PLUS = 5;
		public static final int REFRESH_FREE_BUSY = 6;

		private int type;
		private Object[] elements;

		TuningResultsViewerNotification(int type, Object[] elements) {
			this.type = type;
			this.elements = elements;
		}

		public int getType() {
			return type;
		}

		public Object[] getElements() {
			return elements;
		}

	}

}
