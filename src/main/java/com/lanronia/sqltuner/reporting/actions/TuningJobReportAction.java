package com.lanronia.sqltuner.reporting.actions;

import com.lanronia.diagram.ui.editor.GraphicalViewerCreator;
import com.lanronia.sqltuner.core.execution.MetricFormat;
import com.lanronia.sqltuner.core.model.ETEnumExecutionMetrics;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningJob;
import com.lanronia.sqltuner.core.tuningjob.manager.ETTuningJobManager;
import com.lanronia.sqltuner.core.utils.EnumTuningCaseCategory;
import com.lanronia.sqltuner.core.utils.TuningCaseUtils;
import com.lanronia.sqltuner.reporting.util.TuningReportsUtil;
import com.lanronia.sqltuner.ui.SQLTunerUIPlugin;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Objects;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Writes a report of the tuning job as an HTML file in the plug-in's state location and opens it in the
 * workbench's browser: the job and its datasource, then for each root case a table of the root and the cases the
 * results grid shows (TuningReportsUtil), with their SQL, cost, elapsed time, rows and the winner of the tree.
 */
public class TuningJobReportAction extends Action {

    private final ETTuningJobManager manager;

    private final IFormPage page;

    public TuningJobReportAction(ETTuningJobManager manager, IFormPage page) {
        super(ETMessages.TuningJobReportAction_0,
                AbstractUIPlugin.imageDescriptorFromPlugin(SQLTunerUIPlugin.PLUGIN_ID, "icons/report.png")); //$NON-NLS-1$
        setToolTipText(ETMessages.TuningJobReportAction_1);
        this.manager = manager;
        this.page = page;
    }

    /**
     * Writes and opens the report. The query diagram is not part of the report, so the viewer creator is not read.
     *
     * @param filterCategories the categories the results grid hides; null hides none
     */
    public void run(List<EnumTuningCaseCategory> filterCategories, GraphicalViewerCreator graphicalViewerCreator, String title) {
        TuningReportsUtil.updateFilteredCases(manager, filterCategories);
        boolean costWinner = SQLTunerUIPlugin.getDefault().getPreferenceStore().getBoolean("COST_WINNER_CATEGORY"); //$NON-NLS-1$
        try {
            File directory = SQLTunerUIPlugin.getDefault().getStateLocation().append("reports").toFile(); //$NON-NLS-1$
            File report = writeReport(manager, title, costWinner, directory);
            PlatformUI.getWorkbench().getBrowserSupport()
                    .createBrowser(IWorkbenchBrowserSupport.AS_EDITOR | IWorkbenchBrowserSupport.NAVIGATION_BAR,
                            SQLTunerUIPlugin.PLUGIN_ID + ".report." + title, title, title) //$NON-NLS-1$
                    .openURL(report.toURI().toURL());
        } catch (IOException | PartInitException e) {
            MessageDialog.openError(page.getSite().getShell(), ETMessages.TuningJobReportAction_2, e.getMessage());
        }
    }

    /**
     * Writes the report of the job's last filtered cases (TuningReportsUtil) to a new HTML file in a directory.
     *
     * @param costWinner whether the winner is the case of lowest cost (else of lowest elapsed time)
     * @return the file
     */
    static File writeReport(ETTuningJobManager manager, String title, boolean costWinner, File directory) throws IOException {
        ETTuningJob job = manager.getTuningJob();
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>") //$NON-NLS-1$
                .append(escape(title)).append("</title></head>\n<body>\n<h1>").append(escape(title)).append("</h1>\n<table>\n"); //$NON-NLS-1$ //$NON-NLS-2$
        appendField(html, ETMessages.TuningJobReportAction_Job, job.getName());
        appendField(html, ETMessages.TuningJobReportAction_Datasource, job.getDatasourceAlias());
        appendField(html, ETMessages.TuningJobReportAction_Server, (job.getServerType() + " " + Objects.toString(job.getServerVersion(), "")).trim()); //$NON-NLS-1$ //$NON-NLS-2$
        appendField(html, ETMessages.TuningJobReportAction_Catalog, job.getCatalog());
        appendField(html, ETMessages.TuningJobReportAction_Schema, job.getSchema());
        ETTuningCase winner = null;
        for (ETTuningCase tuningCase : TuningReportsUtil.getFilteredCases(manager)) {
            if (tuningCase.getParent() == null) {
                winner = getWinner(tuningCase, costWinner);
                html.append("</table>\n<h2>").append(escape(tuningCase.getName())).append("</h2>\n<table border=\"1\">\n"); //$NON-NLS-1$ //$NON-NLS-2$
                appendRow(html, "th", ETMessages.TuningJobReportAction_Case, ETMessages.TuningJobReportAction_SQL, //$NON-NLS-1$
                        ETMessages.TuningJobReportAction_Cost, ETMessages.TuningJobReportAction_ElapsedTime,
                        ETMessages.TuningJobReportAction_Rows, ETMessages.TuningJobReportAction_Winner);
            }
            MetricFormat metrics = new MetricFormat(tuningCase);
            appendRow(html, "td", tuningCase.getName(), tuningCase.getStatement(), //$NON-NLS-1$
                    tuningCase.getCost() == null ? null : new BigDecimal(tuningCase.getCost().toString()).toPlainString(),
                    metrics.format(ETEnumExecutionMetrics.ELAPSED_TIME), metrics.format(ETEnumExecutionMetrics.ROWS_RETURNED),
                    tuningCase == winner ? ETMessages.TuningJobReportAction_Yes : null);
        }
        html.append("</table>\n</body></html>\n"); //$NON-NLS-1$
        directory.mkdirs();
        File file = File.createTempFile("report", ".html", directory); //$NON-NLS-1$ //$NON-NLS-2$
        Files.write(file.toPath(), html.toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * The winner of a root's tree, as the results page counts winners: the case that beats the root by most on
     * cost (or elapsed time), a tie being broken by the other figure; null when no case beats the root.
     */
    private static ETTuningCase getWinner(ETTuningCase root, boolean costWinner) {
        ETTuningCase winner = null;
        for (ETTuningCase tuningCase : TuningCaseUtils.getAllCases(root)) {
            BigDecimal value = getFigure(tuningCase, costWinner);
            BigDecimal rootValue = getFigure(root, costWinner);
            if ((value == null) || (rootValue == null)) {
                continue;
            }
            int compare = value.compareTo(rootValue);
            if (compare == 0) {
                BigDecimal other = getFigure(tuningCase, !costWinner);
                BigDecimal rootOther = getFigure(root, !costWinner);
                if ((other != null) && (rootOther != null)) {
                    compare = other.compareTo(rootOther);
                }
            }
            if ((compare < 0) && ((winner == null) || (value.compareTo(getFigure(winner, costWinner)) < 0))) {
                winner = tuningCase;
            }
        }
        return winner;
    }

    private static BigDecimal getFigure(ETTuningCase tuningCase, boolean cost) {
        if (cost) {
            return tuningCase.getCost() == null ? null : new BigDecimal(tuningCase.getCost().toString());
        }
        return tuningCase.getStatistics().get(ETEnumExecutionMetrics.ELAPSED_TIME);
    }

    private static void appendField(StringBuilder html, String label, String value) {
        html.append("<tr><th>").append(label).append("</th><td>").append(value == null ? "" : escape(value)).append("</td></tr>\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

    private static void appendRow(StringBuilder html, String cell, String... values) {
        html.append("<tr>"); //$NON-NLS-1$
        for (String value : values) {
            html.append('<').append(cell).append('>').append(value == null ? "" : escape(value)).append("</").append(cell).append('>'); //$NON-NLS-1$ //$NON-NLS-2$
        }
        html.append("</tr>\n"); //$NON-NLS-1$
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
    }
}
