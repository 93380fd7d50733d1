/*
 * Scrolls the tables-and-figures list to a given row when its dialog appears, so setSelection runs
 * only once the dialog is on screen.
 */
package org.solrenex.fta.android.app.fulltext;

import android.content.DialogInterface;
import android.widget.ListView;

public class TablesAndFiguresDialogOnShowListener implements DialogInterface.OnShowListener{
	private ListView tableAndFiguresListView;
	private int selectedItem;
	public TablesAndFiguresDialogOnShowListener(ListView tableAndFiguresListView, int selectedItem){
		this.tableAndFiguresListView = tableAndFiguresListView;
		this.selectedItem = selectedItem;
	}
	@Override
	public void onShow(DialogInterface dialog) {
		tableAndFiguresListView.setSelection(selectedItem); 
	} 

}
