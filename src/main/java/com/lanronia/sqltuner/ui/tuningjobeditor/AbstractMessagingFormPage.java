/*
 * Shows tuning-job messages in the form's message manager and keeps a per-category cache that
 * records which tuning case each message belongs to, so messages can be dropped by category or
 * once their case is gone from the job. addMessage shows a message under a key equal to its text's
 * hashCode and appends a CaseEntry for it. clearMessages and refreshMessagesCache take entries out
 * of the cache and remove a form message only when no remaining entry, in any category, still
 * holds its key. The page must be hosted by an ETTuningJobEditor, because getEditor casts to that
 * type and the job's root cases come through it.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor;

import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.tuningjob.manager.ETTuningJobManager;
import com.lanronia.sqltuner.core.tuningjob.manager.IMessager;
import com.lanronia.sqltuner.core.tuningjob.manager.MessageCategoryEnum;
import com.lanronia.sqltuner.core.utils.TuningCaseUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.IMessageManager;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;

public class AbstractMessagingFormPage extends FormPage implements IMessager {
	
	/**
	 * Category to entries; a list is created the first time its category gets a message, and
	 * refreshMessagesCache drops categories whose list has become empty.
	 */
	protected Map<MessageCategoryEnum, List<CaseEntry>> messageCache = Collections.synchronizedMap(new HashMap<MessageCategoryEnum, List<CaseEntry>>());
	
	/**
	 * Pairs a tuning case, which is null for a message about the whole job, with the key the
	 * message was shown under.
	 */
	private class CaseEntry {
		
		private ETTuningCase  tuningCase;
		
		private Integer key;
		
		protected CaseEntry(ETTuningCase tCase, Integer key) {
			tuningCase = tCase;
			this.key = key;
		}
		
		public ETTuningCase gettuningCase() {
			return tuningCase;
		}
		
		public Integer getKey() {
			return key;
		}
	} 
	
	public AbstractMessagingFormPage(FormEditor editor, String id, String title) {
		super(editor, id, title);
	}
	
	/**
	 * The cast throws ClassCastException if the page was added to any other kind of editor.
	 */
	@Override
	public ETTuningJobEditor getEditor() {
		return (ETTuningJobEditor) super.getEditor();
	}
	
	public ETTuningJobManager getTuningJobManager() {
		return getEditor().getTuningJobManager();
	}
	
	/* (non-Javadoc)
	 * @see com.lanronia.sqltuner.core.tuningjob.manager.IMessager#addMessage(com.lanronia.sqltuner.core.model.ETTuningCase, int, com.lanronia.sqltuner.core.tuningjob.manager.MessageCategoryEnum, java.lang.String)
	 */
	@Override
	public void addMessage(ETTuningCase tCase, int type, MessageCategoryEnum category, String message) {
		IManagedForm managedForm = getManagedForm();
		IMessageManager manager = managedForm.getMessageManager();
		// The key is the text's hashCode, so equal texts share one key and appear once on the
		// form, while each call still adds its own cache entry; a null message throws here before
		// anything is cached.
		manager.addMessage(message.hashCode(), message, null, type);
		CaseEntry entry = new CaseEntry(tCase, message.hashCode());
		List<CaseEntry> currentValues = messageCache.get(category);
		if (currentValues == null) {
			currentValues = new ArrayList<CaseEntry>();
			messageCache.put(category, currentValues);
		}
		currentValues.add(entry);
	}
	
	/* (non-Javadoc)
	 * @see com.lanronia.sqltuner.core.tuningjob.manager.IMessager#clearMessages(com.lanronia.sqltuner.core.tuningjob.manager.MessageCategoryEnum)
	 */
	@Override
	public void clearMessages(MessageCategoryEnum category) {
		IManagedForm managedForm = getManagedForm();
		IMessageManager manager = managedForm.getMessageManager();
		if (category == null) {
			// A null category clears every message on the form together with the whole cache.
			manager.removeAllMessages();
			messageCache.clear();
		} else {
			List<CaseEntry> entries = messageCache.get(category);
			if ( entries != null) {
				// The category is removed first so that isKeyInUse only sees other categories; for
				// example, if the same text was added under categories A and B, clearing A keeps
				// the form message because B's entry still uses the key.
				messageCache.remove(category);
				for (CaseEntry entry: entries) {
					int id = entry.getKey();
					if (!isKeyInUse(id)) {
						manager.removeMessage(id);
					}
				}
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.lanronia.sqltuner.core.tuningjob.manager.IMessager#refreshMessagesCache()
	 */
	@Override
	public void refreshMessagesCache() {
		IManagedForm managedForm = getManagedForm();
		IMessageManager manager = managedForm.getMessageManager();
		// Flattens the cases of every root case into one list that each cached entry is matched
		// against.
		List<ETTuningCase> allCases = new ArrayList<ETTuningCase>();
		for (ETTuningCase rootCase: getTuningJobManager().getRootCases()) {
			allCases.addAll(TuningCaseUtils.getAllCases(rootCase));
		}
		
		// An entry is kept only if it has no case (a job-wide message) or its case equals some case
		// found under any root case. Otherwise the entry leaves the cache, and its message leaves the
		// form unless another cached entry still uses it.
		for (List<CaseEntry> entriesList: messageCache.values()) {
			Iterator<CaseEntry> entryIterator = entriesList.iterator();
			while (entryIterator.hasNext()) {
				CaseEntry entry  = entryIterator.next();
				ETTuningCase currentCase = entry.gettuningCase();
				boolean caseExistsInTheList = currentCase == null;
				for (ETTuningCase tCase: allCases) {
					if (tCase.equals(currentCase)) {
						caseExistsInTheList = true;
						break;
					}
				}
				if (!caseExistsInTheList) {
					Integer id = entry.getKey();
					// The entry leaves its list before the key check, so it does not count as a
					// user of its own key.
					entryIterator.remove();
					if (!isKeyInUse(id)) {
						manager.removeMessage(id);
					}
				}
			}
		}
		// Redraws the form's message area after the removals above.
		manager.update();
		// Categories emptied by the loop are removed, so get(category) returns null for them
		// again, as it does for a category that never had a message.
		Iterator<MessageCategoryEnum> categoriesIterator = messageCache.keySet().iterator();
		while (categoriesIterator.hasNext())  {
			if  (messageCache.get(categoriesIterator.next()).size() == 0) {
				categoriesIterator.remove();
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.lanronia.sqltuner.core.tuningjob.manager.IMessager#checkForNullEntries(com.lanronia.sqltuner.core.tuningjob.manager.MessageCategoryEnum)
	 */
	@Override
	public boolean checkForNullEntries(MessageCategoryEnum category) {
		// True only if the category holds at least one job-wide entry, that is, one with no case;
		// an unknown category gives false.
		List<CaseEntry> entries = messageCache.get(category);
		if (entries != null) {
			for (CaseEntry entry: entries) {
				if (entry.gettuningCase() == null) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * A linear scan over every entry in every category, run once for each message being considered
	 * for removal.
	 */
	private boolean isKeyInUse(Integer key) {
		for (List<CaseEntry> entries: messageCache.values()) {
			for (CaseEntry entry: entries) {
				if (entry.getKey().equals(key)) {
					return true;
				}
			}
		}
		return false;
	}
	
	
}
