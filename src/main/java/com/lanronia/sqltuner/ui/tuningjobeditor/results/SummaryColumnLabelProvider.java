package com.lanronia.sqltuner.ui.tuningjobeditor.results;

import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.utils.TunerUtils;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 *  Default labelprovider for tuning information column.
 *  Implementation of background color and font color change.
 */
public class SummaryColumnLabelProvider extends OverviewColumnLabelProvider {

	public SummaryColumnLabelProvider(String dataSourceId) {
		super(dataSourceId);
	}
	@Override
	public Color getBackground(Object element) {
		Color color = null;
		ETTuningCase tuningCase = (ETTuningCase)element;
		int flag = TunerUtils.computeFlags(tuningCase);
		
		// The error bit is tested before the warning bit, so when both are set the error colour
		// wins. Returned colours are recorded once in the inherited colors list.
		if((flag & TunerUtils.ERROR) != 0){
			// red when connected, yellow otherwise
			color = isDataSourceConnected() ? getCachedColor(new RGB(255, 187, 198)) : getCachedColor(new RGB(247, 251, 170));
			return color;
		}else if((flag & TunerUtils.WARNING) != 0){
			// yellow background when there is a bind variable
			color = getCachedColor(new RGB(247, 251, 170));
			return color;
		}
		return super.getBackground(element);
	}	
}
