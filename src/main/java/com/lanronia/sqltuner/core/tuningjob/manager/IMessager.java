package com.lanronia.sqltuner.core.tuningjob.manager;

import com.lanronia.sqltuner.core.model.ETTuningCase;

/** Shows messages about cases to the user, grouped by category. */
public interface IMessager {

    /** @param type an {@code IMessageProvider} severity */
    void addMessage(ETTuningCase tuningCase, int type, MessageCategoryEnum category, String message);

    /** @param category the category to clear, or null for all */
    void clearMessages(MessageCategoryEnum category);

    void refreshMessagesCache();

    boolean checkForNullEntries(MessageCategoryEnum category);
}
