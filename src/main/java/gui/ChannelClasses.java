package gui;

import zenvaLor.Interval;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * One row of checkboxes for one channel: a contrast toggle and one box per class. The selected
 * class boxes are kept as a single contiguous run.
 */
public class ChannelClasses extends JPanel{
	private final static Logger _log=Logger.getLogger(ChannelClasses.class.getName() );

	private HistogramViewerFrame viewer;
	private int channel;
	private JCheckBox stretchbox, allbox;
	private JCheckBox boxes[];
	private int classes[];
	private boolean adjusting=false;

public boolean canEdit=true;


// classevalues should be ordered
public ChannelClasses(HistogramViewerFrame histogramviewer, int classevalues[], int channelIndex){
	_log.debug("create ChannelClasses for channel:"+channelIndex);
	for (int j=0; j<classevalues.length; j++)_log.debug("  classe["+j+"]:"+classevalues[j]);
	ActionListener listener = new ActionListener(){
		      public void actionPerformed(ActionEvent evt){
		        Object source = evt.getSource();
		        if(source instanceof JCheckBox){
		          // While adjusting is set, clicks are ignored.
		          if(adjusting)return;
				final JCheckBox mybox=(JCheckBox)source;
					if(mybox == allbox) return;
					else if(mybox == stretchbox){ // select all the boxes
		          		adjusting=true;
		          		setAllEnabled(stretchbox.isSelected());
		          		adjusting=false;
					viewer.fireStretchingCheckboxChange(channel, mybox.isSelected());
					}
					else{
						fireCheckboxStateChanged(mybox); // check the checkbox state and set the boxes state accordingly
						viewer.fireChannelCheckboxChange(channel);
					}
				}

				}

		    };

	// assigned variables
	viewer=histogramviewer;
	channel=channelIndex;
	classes=classevalues;

	// create boxes

	setLayout(new FlowLayout());
	stretchbox = new JCheckBox("Apply contrast");
	stretchbox.addActionListener(listener);
	add(stretchbox);
	boxes=new JCheckBox[classevalues.length];
	for(int j=0; j<classevalues.length; j++){
		// Box j is labelled j+1; its tooltip shows the class value.
		boxes[j]=new JCheckBox(Integer.toString(j+1));
		boxes[j].addActionListener(listener);
		boxes[j].setToolTipText("classe value:"+classevalues[j]);
		add(boxes[j]);
		}
	setState(false,true); // initialise
}

/** set to true, if edition is allowed, false otherwise.*/
public void setCanEdit(boolean b){
	canEdit=b;
	stretchbox.setEnabled(b);
	for(int j=0; j<boxes.length; j++)boxes[j].setEnabled(b);
}


// select all the boxes
public final void setAllEnabled(boolean state){
		for(int j=0; j<boxes.length; j++)boxes[j].setSelected(true);
}

// set the stretch box state, and all the class boxes to the given state
public final void setState(boolean state, boolean boxesState){
	stretchbox.setSelected(state);
	setStateAtRight(0,boxesState);
	setStateAtLeft(1,boxesState);
}

// set the state of the boxes right of a given indice, up to the end of the boxes
public final void setStateAtRight(int indice, boolean state){
		for(int j=indice+1; j<boxes.length; j++)boxes[j].setSelected(state);
}
// set the state of all the boxes left to a given indice.
public final void setStateAtLeft(int indice, boolean state){
	for (int j=0; j<indice; j++)boxes[j].setSelected(state);
}

// return the boxe indice, in the array of JCheckBox
public final int indexOfClassCheckbox(JCheckBox box){
		for (int i=0; i<boxes.length; i++)if(boxes[i]==box)return i;
		return -1;
	}

// return the start and the end values of the selected reange. take classes values, not indexes
public final Interval getClassesInterval(){
	Interval myInterval=new Interval();
	boolean started=false;
	int j = 0;
	for(;j<boxes.length;j++){
		if(boxes[j].isSelected()){
			if(!started){
				if(j==0)myInterval.start=0;
				else myInterval.start=classes[j-1];
				started=true;
			}
		}else{
		if(started ){
			myInterval.stop=classes[j-1];
			return myInterval;
			}
		}
	} // loop
		myInterval.stop=classes[j-1];
	return myInterval;
}

/* called when a class box changes. Adjust the neighbours so that the selection stays contiguous.*/
final public void fireCheckboxStateChanged(JCheckBox box){
	int boxindex=indexOfClassCheckbox(box);
	// A newly checked box that touches no selected neighbour clears the other side or sides.
	// Example: with 5 boxes and box 2 checked, checking box 4 leaves only box 4.
	if(box.isSelected() ){
		if(boxindex != 0 && !boxes[boxindex-1].isSelected()) setStateAtLeft(boxindex,false);
		if(boxindex != (boxes.length -1) && !boxes[boxindex +1].isSelected())setStateAtRight(boxindex,false);
	}
	else{ // the box was unchecked
		// Unchecking a box inside the run keeps only its left part. Unchecking an end just shrinks
		// the run.
		if(boxindex !=boxes.length-1 && boxes[boxindex +1].isSelected() && boxindex !=0 && boxes[boxindex-1].isSelected()){
			setStateAtRight(boxindex,false);
		}else if( (boxindex == 0 || !boxes[boxindex -1].isSelected()) && (boxindex == boxes.length-1 || !boxes[boxindex+1].isSelected())){
			box.setSelected(true); // keep at least one box selected
		}
	}

}



}
