/*
 * A read-only text row that picks a date from a dialog and shows it as yyyy-MM-dd. Clicking the
 * row opens a DatePickerDialog seeded from the item's Calendar. Setting a date or pressing the
 * today button writes the chosen day into that same Calendar, and setting, clearing and today all
 * write the text and report the string to the data-changed listener. setValue reformats a given
 * date string, getValue returns the shown text, and setEnabled decides whether clicks open the
 * dialog.
 */
package com.pellatec.widget.actionview;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;

import com.pellatec.widget.ActionView;
import com.pellatec.widget.ActionViewItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ActionDatePickerView extends ActionTextView {

	/**
	 * Shared with each dialog that is opened, which writes the picked day into it, so the next
	 * dialog opens on the last date chosen; setCalendar replaces it.
	 */
	Calendar mCalendar;
	/**
	 * Reached only through getDate and setDate; the picker and getValue use the shown text
	 * instead.
	 */
	String mDate;
	
	public String getDate() {
		return mDate;
	}
	
	public void setDate(String date) {
		this.mDate = date;
	}

	@Override
	public void setCalendar(Calendar calendar) {
		this.mCalendar = calendar;
	}
	
	@Override
	public Calendar getCalendar(){
		return this.mCalendar;
	}
	
	public ActionDatePickerView(Context context) {
		super(context);

		mViewType = ActionView.ActionViewType.DatePicker;
		mCalendar = Calendar.getInstance();
		initListener(context);
	}

	private void initListener(Context context) {
		createDatePicker(this, true);
	}

	/**
	 * Each call installs a fresh click listener that replaces the previous one, which is how
	 * setEnabled switches the dialog off and on.
	 */
	private void createDatePicker(final ActionViewItem view, final boolean enable) {
		view.setOnClickListener(new View.OnClickListener() {
							
			@Override
			public void onClick(View v) {
				if (enable == false)
					return;
				Calendar calendar = view.getCalendar();
				// A new dialog is built on every click, using whatever calendar getCalendar
				// returns at that moment.
				pickDate(calendar, view, new DatePickerDialog.OnDateSetListener() {

					public void onDateSet(DatePicker datePicker, int year,
								int month, int day) {

					}
				});
			}
		});
	}

	
	 private void pickDate( final Calendar calendar,final ActionViewItem view, final DatePickerDialog.OnDateSetListener listener) {
		 
		 final DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {

             public void onDateSet(DatePicker v, int year, int monthOfYear, int dayOfMonth) {
                        String strValue = "";
                        
                        // 1900-01-01 stands for an empty date
                        if (year == 1900 && monthOfYear == Calendar.JANUARY && dayOfMonth == 1)
                        {
                        	strValue = "";
                        }
                        else
                        {
                        	// monthOfYear is zero-based, like Calendar.MONTH, so it is stored
                        	// without shifting, and the format then prints it as the usual
                        	// one-based month.
                        	calendar.set(Calendar.YEAR, year);
                        	calendar.set(Calendar.MONTH, monthOfYear);
                        	calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                           
                        	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                        	strValue = df.format(calendar.getTime());
                        }
                        
                        // The text is updated before the listeners run, so they can read the new
                        // value from the view.
                        view.setText(strValue);
                                
                        if (listener != null)
                        	listener.onDateSet(v, year, monthOfYear, dayOfMonth);
                        if (mOnItemDataChangedListener != null)
                        	mOnItemDataChangedListener.OnDataChanged(view, strValue);
             }
         }, 
         calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setTitle("选择日期");
        // Clearing leaves the calendar as it was. It reports zeros for year, month and day to the
        // caller's listener and an empty string to the data-changed listener.
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "清除", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					String strValue = "";
					view.setText(strValue);
					if (listener != null)
						listener.onDateSet(datePickerDialog.getDatePicker(), 0, 0, 0);
                    
                    if (mOnItemDataChangedListener != null)
                    	mOnItemDataChangedListener.OnDataChanged(view, strValue);
				}
			 
        });

        // Fills in the current date: a fresh calendar supplies year, month and day, which are
        // copied into the shared calendar and formatted the same way as a picked date.
        datePickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "今天", new DialogInterface.OnClickListener() {

				
				public void onClick(DialogInterface dialog, int which) {
					Calendar noCalendar = Calendar.getInstance();
					int year = noCalendar.get(Calendar.YEAR);
					int month = noCalendar.get(Calendar.MONTH);
					int day = noCalendar.get(Calendar.DATE);
					calendar.set(Calendar.YEAR, year);
					calendar.set(Calendar.MONTH, month);
					calendar.set(Calendar.DATE, day);
					SimpleDateFormat df = new SimpleDateFormat(
							"yyyy-MM-dd");
					String strValue = df.format(calendar.getTime());
					view.setText(strValue);
					
					if (listener != null)
						listener.onDateSet(datePickerDialog.getDatePicker(), year, month, day);
                    if (mOnItemDataChangedListener != null)
                    	mOnItemDataChangedListener.OnDataChanged(view, strValue);
				}
        });
        
        datePickerDialog.show();
	 }
	 
	 @Override
	 public void setText(CharSequence text) {
			mTxtView.setText(text);
		}

		@Override
		public  CharSequence getText() {
			return  mTxtView.getText();
		}
		
	 /**
	  * Null or empty input leaves the text unchanged. Otherwise the string is parsed and formatted
	  * again, so a one-digit month or day that the lenient parser accepts comes back zero-padded;
	  * a string that does not parse is logged and the text is kept.
	  */
	 @Override
		public void setValue(String value) {
			String date = "";
			if (TextUtils.isEmpty(value) == false)
				date = value;
			if (TextUtils.isEmpty(date) == false){
		
				 try {
					 SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd");
					 Date tmp = df.parse(date);
					  mTxtView.setText(df.format(tmp));
				 } catch (ParseException e) {
					  e.printStackTrace();
				 }
			}
		}

		@Override
		public Object getValue() {
			// Returns the displayed CharSequence, not a Date and not mDate.
			return mTxtView.getText();
		}

		@Override
		public void setEnabled(boolean enabled) {
			// Installs a listener that opens the dialog only when enabled, before the base class is
			// told.
			createDatePicker(this, enabled);
			super.setEnabled(enabled);
		}
}
