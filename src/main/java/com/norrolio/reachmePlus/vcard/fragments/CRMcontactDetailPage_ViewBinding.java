/*
 * Connects a CRMcontactDetailPage to the views of its layout and later detaches them. The
 * constructor looks up each view by id under a root view and stores it in the page's field of the
 * same name. For the clickable views it also sets a debounced listener that passes the tapped view
 * to the page's single onClick handler. It keeps its own reference to each view it gave a
 * listener, so unbind can remove those listeners and null the page's fields. The constructor must
 * run before the page reads any bound field, and unbind may run at most once after that.
 */
package com.norrolio.reachmePlus.vcard.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norrolio.reachmePlus.vcard.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Binds CRMcontactDetailPage views into its fields and routes the clicks of the tabs, cards, reminder
 * and note controls to target.onClick, which tells them apart by view id.
 */
public final class CRMcontactDetailPage_ViewBinding implements Unbinder {
  /**
   * The page being bound. unbind sets it to null, and that is how a second unbind call is
   * detected.
   */
  private CRMcontactDetailPage target;

  /**
   * This field and the View fields below hold each view that got a click listener. That includes
   * the bottom tabs and cards that have no field on the page, so unbind can still remove every
   * listener added here.
   */
  private View btnSubmitView;

  private View btnReminderSubmitView;

  private View lastNoteBottomView;

  private View alarmtimingTxtView;

  private View alarmCancelTxtView;

  private View etRemindTimeView;

  private View remAlarmtimingTxtView;

  private View remAlarmCancelTxtView;

  private View addNoteBottomView;

  private View reminderBottomView;

  private View historyBottomView;

  private View smsCardviewView;

  private View emailCardviewView;

  private View whatsappCardviewView;

  private View voiceCallCardviewView;

  private View saveCardviewView;

  /**
   * Uses the window's decor view, so call this only after the content view is set, or the first
   * lookup throws.
   */
  public CRMcontactDetailPage_ViewBinding(CRMcontactDetailPage target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup searches source's view tree for the id and throws when the id is missing, quoting
   * the description string. A layout that lacks any of these ids therefore fails here, not later
   * at a null field.
   */
  public CRMcontactDetailPage_ViewBinding(final CRMcontactDetailPage target, View source) {
    this.target = target;

    // Reused for each clickable view. It holds the lookup result just long enough to cast it,
    // store it and attach its listener.
    View view;
    // Plain fields are looked up and type-checked in one step. If the layout's view class does not
    // match the field type, for example the profile image not being a CircleImageView, the lookup
    // throws.
    target.img_account_profile = Utils.findRequiredViewAsType(source, R.id.img_account_profile, "field 'img_account_profile'", CircleImageView.class);
    target.back_relative = Utils.findRequiredViewAsType(source, R.id.back_relative, "field 'back_relative'", RelativeLayout.class);
    target.txt_name = Utils.findRequiredViewAsType(source, R.id.txt_name, "field 'txt_name'", TextView.class);
    target.txtCompanyName = Utils.findRequiredViewAsType(source, R.id.txtCompanyName, "field 'txtCompanyName'", TextView.class);
    target.txt_mobile = Utils.findRequiredViewAsType(source, R.id.txt_mobile, "field 'txt_mobile'", TextView.class);
    target.last_note_comment = Utils.findRequiredViewAsType(source, R.id.last_note_comment, "field 'last_note_comment'", TextView.class);
    target.datetv_lastnote = Utils.findRequiredViewAsType(source, R.id.datetv_lastnote, "field 'datetv_lastnote'", TextView.class);
    target.et_notes = Utils.findRequiredViewAsType(source, R.id.et_notes, "field 'et_notes'", EditText.class);
    // Clickable views that also have a page field are first looked up untyped and then cast, so
    // one View object serves as both the page field and the listener's view.
    view = Utils.findRequiredView(source, R.id.btnSubmit, "field 'btnSubmit' and method 'onClick'");
    target.btnSubmit = Utils.castView(view, R.id.btnSubmit, "field 'btnSubmit'", AppCompatButton.class);
    btnSubmitView = view;
    // The debouncing listener drops clicks that arrive before the main thread has handled the
    // previous click, so a fast double tap reaches onClick once. Every listener here calls the
    // same onClick, so that method must branch on the view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_reminderSubmit, "field 'btn_reminderSubmit' and method 'onClick'");
    target.btn_reminderSubmit = Utils.castView(view, R.id.btn_reminderSubmit, "field 'btn_reminderSubmit'", AppCompatButton.class);
    btnReminderSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.linear_add_note = Utils.findRequiredViewAsType(source, R.id.linear_add_note, "field 'linear_add_note'", LinearLayout.class);
    target.linear_last_note = Utils.findRequiredViewAsType(source, R.id.linear_last_note, "field 'linear_last_note'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.last_note_bottom, "field 'last_note_bottom' and method 'onClick'");
    target.last_note_bottom = Utils.castView(view, R.id.last_note_bottom, "field 'last_note_bottom'", LinearLayout.class);
    lastNoteBottomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.addnote_txtbottom = Utils.findRequiredViewAsType(source, R.id.addnote_txtbottom, "field 'addnote_txtbottom'", TextView.class);
    target.lasnote_txtbottom = Utils.findRequiredViewAsType(source, R.id.lasnote_txtbottom, "field 'lasnote_txtbottom'", TextView.class);
    target.rem_txtbottom = Utils.findRequiredViewAsType(source, R.id.rem_txtbottom, "field 'rem_txtbottom'", TextView.class);
    target.his_txtbottom = Utils.findRequiredViewAsType(source, R.id.his_txtbottom, "field 'his_txtbottom'", TextView.class);
    view = Utils.findRequiredView(source, R.id.alarmtiming_txt, "field 'alarmtiming_txt' and method 'onClick'");
    target.alarmtiming_txt = Utils.castView(view, R.id.alarmtiming_txt, "field 'alarmtiming_txt'", TextView.class);
    alarmtimingTxtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.alarm_cancel_txt, "field 'alarm_cancel_txt' and method 'onClick'");
    target.alarm_cancel_txt = Utils.castView(view, R.id.alarm_cancel_txt, "field 'alarm_cancel_txt'", TextView.class);
    alarmCancelTxtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The history list is only bound here. Its adapter and layout manager are left to the page.
    target.recycler_history_note = Utils.findRequiredViewAsType(source, R.id.recycler_history_note, "field 'recycler_history_note'", RecyclerView.class);
    target.lastnote_img = Utils.findRequiredViewAsType(source, R.id.lastnote_img, "field 'lastnote_img'", ImageView.class);
    target.addnote_img = Utils.findRequiredViewAsType(source, R.id.addnote_img, "field 'addnote_img'", ImageView.class);
    target.rem_img = Utils.findRequiredViewAsType(source, R.id.rem_img, "field 'rem_img'", ImageView.class);
    target.his_img = Utils.findRequiredViewAsType(source, R.id.his_img, "field 'his_img'", ImageView.class);
    // et_remind_time is typed as a TextView and gets a click listener, so the page reaches it both
    // through its field and through onClick.
    view = Utils.findRequiredView(source, R.id.et_remind_time, "field 'et_remind_time' and method 'onClick'");
    target.et_remind_time = Utils.castView(view, R.id.et_remind_time, "field 'et_remind_time'", TextView.class);
    etRemindTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.linear_reminder = Utils.findRequiredViewAsType(source, R.id.linear_reminder, "field 'linear_reminder'", LinearLayout.class);
    target.linear_history = Utils.findRequiredViewAsType(source, R.id.linear_history, "field 'linear_history'", LinearLayout.class);
    target.et_remind_Comments = Utils.findRequiredViewAsType(source, R.id.et_remind_Comments, "field 'et_remind_Comments'", EditText.class);
    view = Utils.findRequiredView(source, R.id.rem_alarmtiming_txt, "field 'rem_alarmtiming_txt' and method 'onClick'");
    target.rem_alarmtiming_txt = Utils.castView(view, R.id.rem_alarmtiming_txt, "field 'rem_alarmtiming_txt'", TextView.class);
    remAlarmtimingTxtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rem_alarm_cancel_txt, "field 'rem_alarm_cancel_txt' and method 'onClick'");
    target.rem_alarm_cancel_txt = Utils.castView(view, R.id.rem_alarm_cancel_txt, "field 'rem_alarm_cancel_txt'", TextView.class);
    remAlarmCancelTxtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These two views are bound without listeners, because this class sets up clicks only.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", NestedScrollView.class);
    target.calendarIdSpinner = Utils.findRequiredViewAsType(source, R.id.calendarIdSpinner, "field 'calendarIdSpinner'", Spinner.class);
    // From here on the views only get listeners. The page has no fields for them, so the
    // description names only the method.
    view = Utils.findRequiredView(source, R.id.add_note_bottom, "method 'onClick'");
    addNoteBottomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.reminder_bottom, "method 'onClick'");
    reminderBottomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.history_bottom, "method 'onClick'");
    historyBottomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sms_cardview, "method 'onClick'");
    smsCardviewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.email_cardview, "method 'onClick'");
    emailCardviewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.whatsapp_cardview, "method 'onClick'");
    whatsappCardviewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.voice_call_cardview, "method 'onClick'");
    voiceCallCardviewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.save_cardview, "method 'onClick'");
    saveCardviewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * May run at most once. The target is cleared before anything else, so a repeated call throws
   * instead of reaching the view fields that were nulled the first time.
   */
  @Override
  public void unbind() {
    CRMcontactDetailPage target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the page's fields drops its references to the view tree, so a page kept alive after
    // its views are gone does not hold on to them. Any page code that reads these fields after
    // unbind gets null.
    target.img_account_profile = null;
    target.back_relative = null;
    target.txt_name = null;
    target.txtCompanyName = null;
    target.txt_mobile = null;
    target.last_note_comment = null;
    target.datetv_lastnote = null;
    target.et_notes = null;
    target.btnSubmit = null;
    target.btn_reminderSubmit = null;
    target.linear_add_note = null;
    target.linear_last_note = null;
    target.last_note_bottom = null;
    target.addnote_txtbottom = null;
    target.lasnote_txtbottom = null;
    target.rem_txtbottom = null;
    target.his_txtbottom = null;
    target.alarmtiming_txt = null;
    target.alarm_cancel_txt = null;
    target.recycler_history_note = null;
    target.lastnote_img = null;
    target.addnote_img = null;
    target.rem_img = null;
    target.his_img = null;
    target.et_remind_time = null;
    target.linear_reminder = null;
    target.linear_history = null;
    target.et_remind_Comments = null;
    target.rem_alarmtiming_txt = null;
    target.rem_alarm_cancel_txt = null;
    target.scrollView = null;
    target.calendarIdSpinner = null;

    // Each listener captures the page, so removing it stops the view from referencing the page.
    // Each view field is nulled only after its listener is cleared, because setOnClickListener
    // needs that reference.
    btnSubmitView.setOnClickListener(null);
    btnSubmitView = null;
    btnReminderSubmitView.setOnClickListener(null);
    btnReminderSubmitView = null;
    lastNoteBottomView.setOnClickListener(null);
    lastNoteBottomView = null;
    alarmtimingTxtView.setOnClickListener(null);
    alarmtimingTxtView = null;
    alarmCancelTxtView.setOnClickListener(null);
    alarmCancelTxtView = null;
    etRemindTimeView.setOnClickListener(null);
    etRemindTimeView = null;
    remAlarmtimingTxtView.setOnClickListener(null);
    remAlarmtimingTxtView = null;
    remAlarmCancelTxtView.setOnClickListener(null);
    remAlarmCancelTxtView = null;
    addNoteBottomView.setOnClickListener(null);
    addNoteBottomView = null;
    reminderBottomView.setOnClickListener(null);
    reminderBottomView = null;
    historyBottomView.setOnClickListener(null);
    historyBottomView = null;
    smsCardviewView.setOnClickListener(null);
    smsCardviewView = null;
    emailCardviewView.setOnClickListener(null);
    emailCardviewView = null;
    whatsappCardviewView.setOnClickListener(null);
    whatsappCardviewView = null;
    voiceCallCardviewView.setOnClickListener(null);
    voiceCallCardviewView = null;
    saveCardviewView.setOnClickListener(null);
    saveCardviewView = null;
  }
}
