/*
 * Shows a modal date-and-time picker that edits the text of a SafetyText in place. The field's
 * current text is parsed into one Calendar that the date widget and the time widget share. Each
 * widget's selection listener copies only its own fields into that Calendar and at once writes the
 * whole formatted value back to the text field. There is no separate confirm step, and the close
 * button only closes the shell.
 */
package com.velvilia.gui.editors.entityeditor.tabs;

import com.velvilia.constants.IsonConstants;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.widgets.text.SafetyText;

import java.lang.invoke.MethodHandles;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CalendarShell extends Shell
{
    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    public CalendarShell(Shell parent, final SafetyText text)
    {
        // SHEET with APPLICATION_MODAL blocks input to the application's other windows while the
        // picker is open. The contents are built in the constructor, so the shell is complete
        // before the caller opens it.
        super(parent, SWT.SHEET | SWT.APPLICATION_MODAL);
        createContents(text);
    }

    private void createContents(final SafetyText text)
    {
        setText(Messages.CalendarShell_LabelName);
        // Five equal columns let the button row below be split 1 + 3 + 1: a spacer label, the
        // button spanning three columns, and a trailing spacer, which centres the button.
        setLayout(new GridLayout(5, true));

        // get current value of field in case it is set
        Date date;
        try
        {
            // An empty or unparsable field throws ParseException. It is logged as an error and
            // replaced by the current date and time, so the picker always starts from a valid
            // value.
            date = IsonConstants.getDataFormat().parse(text.getText());
        } catch (ParseException e1)
        {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
            date = new Date();
        }
        // Both listeners capture this single Calendar, so changing the date keeps the chosen time
        // and changing the time keeps the chosen date.
        final Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);

        // date and time form the value of the field
        final DateTime dateTimeDate = new DateTime(this, SWT.CALENDAR);
        dateTimeDate.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
        // Calendar.MONTH and the DateTime month are both zero-based (January is 0), so the value
        // is passed through unchanged.
        dateTimeDate.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dateTimeDate.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                calendar.set(Calendar.YEAR, dateTimeDate.getYear());
                calendar.set(Calendar.MONTH, dateTimeDate.getMonth());
                calendar.set(Calendar.DAY_OF_MONTH, dateTimeDate.getDay());
                // The text is rewritten on every selection change, so the field already holds the
                // new value however the shell is later closed.
                text.setText(IsonConstants.getDataFormat().format(calendar.getTime()));
            }
        });
        final DateTime dateTimeTime = new DateTime(this, SWT.TIME);
        dateTimeTime.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 5, 1));
        // HOUR_OF_DAY gives 0 to 23, which matches the 24-hour range the time widget expects; HOUR
        // would turn 13:00 into 1.
        dateTimeTime.setTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
        dateTimeTime.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Only the time fields are set here; the date fields set by the other listener
                // stay in the calendar.
                calendar.set(Calendar.HOUR_OF_DAY, dateTimeTime.getHours());
                calendar.set(Calendar.MINUTE, dateTimeTime.getMinutes());
                calendar.set(Calendar.SECOND, dateTimeTime.getSeconds());
                text.setText(IsonConstants.getDataFormat().format(calendar.getTime()));
            }
        });

        // empty lable before button add spacing
        new Label(this, SWT.NONE);

        // button which closes calendar shell
        Button button = new Button(this, SWT.NONE);
        GridData gdButton = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
        gdButton.verticalIndent = 5;
        button.setLayoutData(gdButton);
        button.setText(Messages.CalendarShell_ButtonClose);
        button.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                close();
            }
        });

        // pack shell
        pack();

        // empty lable after button add spacing
        new Label(this, SWT.NONE);
    }

    @Override
    protected void checkSubclass()
    {
        // disable the check that prevents subclassing of SWT components
    }
}
