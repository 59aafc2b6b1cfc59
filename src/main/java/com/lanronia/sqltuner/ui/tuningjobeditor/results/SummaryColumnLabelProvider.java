package com.lanronia.sqltuner.ui.tuningjobeditor.results;

import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.utils.TunerUtils;
import com.lanronia.talon.ui.support.ETResourceManager;

import org.eclipse.swt.graphics.Color;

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
		
		// Bit 0x40 is tested before 0x20, so when both are set the 0x40 colour wins. Returned
		// colours are recorded in the inherited colors list.
		if((flag & 0x40) != 0){
			// red when connected, yellow otherwise
			color = isDataSourceConnected() ? ETResourceManager.getColor(255, 187, 198) : ETResourceManager.getColor(247, 251, 170);
			colors.add(color);
			return color;
		}else if((flag & 0x20) != 0){
			// yellow background when there is a bind variable
			color = ETResourceManager.getColor(247, 251, 170);
			colors.add(color);
			return color;
		}
		return super.getBackground(element);
	}	
}
