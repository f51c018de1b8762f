/*
 * Lets the user pick a calendar day in a dialog. The constructor builds the buttons, then places
 * the calendar panel in the centre. showOkDialog seeds the calendar and hands control to the
 * parent's showOkDialog. Ok stores the chosen day truncated to midnight, and Cancel stores null.
 * The caller reads the outcome through getDate once showOkDialog returns.
 */
package com.jalvelio.platform.app.ui.util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JPanel;

import net.sf.nachocalendar.CalendarFactory;
import net.sf.nachocalendar.components.DatePanel;

public class DateSelectionDialog extends OkDialog
{
	private final DatePanel datePanel;
	private Date selectedDate;
	
	
	/**
	 * Creates new form DateSelectionDialog
	 * 
	 * @param owner
	 */
	public DateSelectionDialog(Window owner)
	{
		super(owner);
		
		this.initComponents();

		this.setTitle("Seleção de Data");
		this.selectedDate = null;

		// Has to come after initComponents, because jPanelMain only exists once that has run.
		this.datePanel = CalendarFactory.createDatePanel(false);
		this.jPanelMain.add(this.datePanel, BorderLayout.CENTER);
		
		// Makes Enter act as the Ok button.
		this.getRootPane().setDefaultButton(this.jButtonOk);

		// Packs again so the size includes the calendar panel, which was added after the generated
		// pack.
		this.pack();
		this.setLocationRelativeTo(owner);
	}

	/**
	 * initialDate stays as the result unless a button replaces it. Closing the window through its
	 * frame runs neither handler, so getDate then returns initialDate. With null, the calendar
	 * opens on the current date, but the result remains null unless Ok is pressed.
	 */
	public boolean showOkDialog(Date initialDate)
	{
		this.selectedDate = initialDate;
		
		if (selectedDate != null)
			this.datePanel.setDate(this.selectedDate);
		else
			this.datePanel.setDate(Calendar.getInstance().getTime());
		
		return super.showOkDialog();
	}

	public Date getDate()
	{
		return this.selectedDate;
	}
		
	
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents()
	{

		jPanelButtons = new JPanel();
		jButtonOk = new JButton();
		jButtonCancel = new JButton();
		jPanelMain = new JPanel();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

		jPanelButtons.setLayout(new FlowLayout(FlowLayout.RIGHT));

		jButtonOk.setText("Ok");
		jButtonOk.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				jButtonOkActionPerformed(evt);
			}
		});

		jPanelButtons.add(jButtonOk);

		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				jButtonCancelActionPerformed(evt);
			}
		});

		jPanelButtons.add(jButtonCancel);

		getContentPane().add(jPanelButtons, BorderLayout.PAGE_END);

		// The fixed 240x150 size gives the calendar its room, since the panel uses BorderLayout
		// and the calendar fills the centre.
		jPanelMain.setMinimumSize(new Dimension(240, 150));
		jPanelMain.setPreferredSize(new Dimension(240, 150));
		jPanelMain.setLayout(new BorderLayout());
		getContentPane().add(jPanelMain, BorderLayout.CENTER);

		pack();
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * Drops the time of day in the default time zone. For example, 14:35:12.250 on some day
	 * becomes 00:00:00.000 on that same day.
	 */
	private void jButtonOkActionPerformed(ActionEvent evt)
	{// GEN-FIRST:event_jButtonOkActionPerformed

		// A data selecionada deverá ter hora zero
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(this.datePanel.getDate());
		
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		this.selectedDate = calendar.getTime();
		
		this.closeOkDialog(true);
	}// GEN-LAST:event_jButtonOkActionPerformed

	private void jButtonCancelActionPerformed(ActionEvent evt)
	{// GEN-FIRST:event_jButtonCancelActionPerformed
		// Clears the result, so a caller cannot tell a cancel from an initial null date.
		this.selectedDate = null;
		
		this.closeOkDialog(false);
	}// GEN-LAST:event_jButtonCancelActionPerformed
		// Variables declaration - do not modify//GEN-BEGIN:variables
	private JButton jButtonCancel;
	private JButton jButtonOk;
	private JPanel jPanelButtons;
	private JPanel jPanelMain;
	// End of variables declaration//GEN-END:variables
}
