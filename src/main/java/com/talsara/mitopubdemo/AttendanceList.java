/*
 * Builds and runs an attendance screen with two ListViews: one of time-in records, and one of
 * time-out records in which each row lines up with the time-in it was matched to.
 * GetAttendanceList posts a request through the activity's shared network connection. Its callback
 * runs on the UI thread: it clears the stored items, inserts each JSON record, rebuilds both
 * adapters in UpdateItemList and restores the highlight. Each side keeps two maps, one from
 * timestamp to code and one from code to item, where the code is the string form of the item
 * view's hashCode. Selecting a row stores its id, and the approve, adjust and remove buttons send
 * that id to the server and then refetch the list. The two scroll listeners share one flag, so the
 * list the user touches moves the other.
 */
package com.talsara.mitopubdemo;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.os.Parcelable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The update-thread callback lets a periodic caller trigger UpdateProcess, which refetches the
 * whole list from the server.
 */
public class AttendanceList implements UpdateThreadCallBack
{   
    /**
     * The six approve, adjust and remove buttons come in two sets: the plain names act on the
     * time-in list and the names with 2 act on the time-out list, as onClickListener shows.
     */
    private LinearLayout attendanceListTopView, attendanceListSortByNameButton, attendanceListSortByTimeInButton, attendanceListSortByAdjustedTimeButton, attendanceListSortByStatusButton,
                            attendanceListSortByName2Button, attendanceListSortByTimeOutButton, attendanceListSortByAdjustedTime2Button, attendanceListSortByStatus2Button,
                            attendanceListApproveButton, attendanceListAdjustTimeButton, attendanceListRemoveTimeButton,
                            attendanceListApprove2Button, attendanceListAdjustTime2Button, attendanceListRemoveTime2Button;
    /**
     * Header labels whose only setup here is the font applied in the constructor.
     */
    private TextView attendanceListSortByNameText, attendanceListSortByTimeInText, attendanceListSortByAdjustedTimeText, attendanceListSortByStatusText,
                    attendanceListSortByName2Text, attendanceListSortByTimeOutText, attendanceListSortByAdjustedTime2Text, attendanceListSortByStatus2Text;
    /**
     * Row n of the time-out list is filled so that it belongs to row n of the time-in list, and
     * the scroll listeners keep both at the same position.
     */
    private ListView attendanceTimeInList, attendanceTimeOutList;
    /**
     * Timestamp in milliseconds mapped to the item code; this gives the display order, and on each
     * side a timestamp can hold only one code.
     */
    private Map<Long, String> timeInAttendanceListMap, timeOutAttendanceListMap;
    /**
     * Item code, the view hashCode as a string, mapped to the item; onClickListener turns a
     * clicked view back into this code.
     */
    private Map<String, AttendanceItem> timeInAttendanceList, timeOutAttendanceList;
    /**
     * Placeholder time-out items made by UpdateItemList for time-ins with no match; they are kept
     * here only so the next rebuild can destroy them.
     */
    private ArrayList<AttendanceItem> emptyList;
    /**
     * The date dialog comes first, and its listener then opens customTimer, so an adjusted time is
     * always a picked date plus a picked time.
     */
    private CustomCalendar customCalendar;
    private CustomTimer customTimer;
    /**
     * Adapters are replaced on every UpdateItemList call and are not reused.
     */
    private AttendanceItemCustomList timeInItemCustomList, timeOutItemCustomList;
    
    private MainActivity mainActivity;
    /**
     * Holds the picked date between the date dialog and the time dialog, so onTimeSet can combine
     * the two.
     */
    Calendar calendar;
    private View mainView;
    
    /**
     * Server ids of the selected time-in row and time-out row; 0 means nothing is selected, and
     * the action methods refuse to run on 0.
     */
    private int selectedId = 0, selectedId2 = 0;
    /**
     * Epoch milliseconds from the date and time dialogs; 0 means no time has been picked, and
     * AdjustAttendanceTime rejects it.
     */
    private long adjustedTime = 0;
    /**
     * Flags that record which side a pending dialog acts on, true for time-in; scrollLeft is true
     * while the time-in list drives scrolling.
     */
    private boolean adjustedTimeTimeIn = true,
                    removeTimeTimeIn = true, scrollLeft = true;
    
    public AttendanceList(MainActivity _mainActivity)
    {
        mainActivity = _mainActivity;
        
        // With a null parent, the layout params of the XML root are not applied; the host takes
        // the view through GetView and attaches it.
        mainView = mainActivity.getLayoutInflater().inflate(R.layout.attendancelist, null);
        
        attendanceListTopView = (LinearLayout) (mainView.findViewById(R.id.attendanceList_TopView));
        
        attendanceListSortByNameButton = (LinearLayout) (mainView.findViewById(R.id.attendanceList_SortByNameButton));
        attendanceListSortByTimeInButton = (LinearLayout) (mainView.findViewById(R.id.attendanceList_SortByTimeInButton));
        attendanceListSortByAdjustedTimeButton = (LinearLayout) (mainView.findViewById(R.id.attendanceList_SortByAdjustedTimeButton));
        attendanceListSortByStatusButton = (LinearLayout) (mainView.findViewById(R.id.attendanceList_SortByStatusButton));
        
        attendanceListSortByName2Button = (LinearLayout) (mainView.findViewById(R.id.attendanceList_SortByName2Button));
        attendanceListSortByTimeOutButton = (LinearLayout) (mainView.findViewById(R.id.attendanceList_SortByTimeOutButton));
        attendanceListSortByAdjustedTime2Button = (LinearLayout) (mainView.findViewById(R.id.attendanceList_SortByAdjustedTime2Button));
        attendanceListSortByStatus2Button = (LinearLayout) (mainView.findViewById(R.id.attendanceList_SortByStatus2Button));
        
        attendanceListApproveButton = (LinearLayout) (mainView.findViewById(R.id.attendanceList_ApproveTimeButton));
        attendanceListAdjustTimeButton = (LinearLayout) (mainView.findViewById(R.id.attendanceList_AdjustTimeButton));
        attendanceListRemoveTimeButton = (LinearLayout) (mainView.findViewById(R.id.attendanceList_RemoveTimeButton));
        
        attendanceListApprove2Button = (LinearLayout) (mainView.findViewById(R.id.attendanceList_ApproveTime2Button));
        attendanceListAdjustTime2Button = (LinearLayout) (mainView.findViewById(R.id.attendanceList_AdjustTime2Button));
        attendanceListRemoveTime2Button = (LinearLayout) (mainView.findViewById(R.id.attendanceList_RemoveTime2Button));
        
        // SetFont returns the TextView it is given, which is why its result can be stored directly
        // in the field.
        attendanceListSortByNameText = Utilities.SetFont(mainActivity, (TextView) (mainView.findViewById(R.id.attendanceList_NameText)), mainActivity.futuraLTMediumTypeFace);
        attendanceListSortByTimeInText = Utilities.SetFont(mainActivity, (TextView) (mainView.findViewById(R.id.attendanceList_TimeInText)), mainActivity.futuraLTMediumTypeFace);
        attendanceListSortByAdjustedTimeText = Utilities.SetFont(mainActivity, (TextView) (mainView.findViewById(R.id.attendanceList_AdjustedTimeText)), mainActivity.futuraLTMediumTypeFace);
        attendanceListSortByStatusText = Utilities.SetFont(mainActivity, (TextView) (mainView.findViewById(R.id.attendanceList_StatusText)), mainActivity.futuraLTMediumTypeFace);
        
        attendanceListSortByName2Text = Utilities.SetFont(mainActivity, (TextView) (mainView.findViewById(R.id.attendanceList_Name2Text)), mainActivity.futuraLTMediumTypeFace);
        attendanceListSortByTimeOutText = Utilities.SetFont(mainActivity, (TextView) (mainView.findViewById(R.id.attendanceList_TimeOutText)), mainActivity.futuraLTMediumTypeFace);
        attendanceListSortByAdjustedTime2Text = Utilities.SetFont(mainActivity, (TextView) (mainView.findViewById(R.id.attendanceList_AdjustedTime2Text)), mainActivity.futuraLTMediumTypeFace);
        attendanceListSortByStatus2Text = Utilities.SetFont(mainActivity, (TextView) (mainView.findViewById(R.id.attendanceList_Status2Text)), mainActivity.futuraLTMediumTypeFace);
        
        attendanceTimeInList = (ListView) (mainView.findViewById(R.id.attendanceList_TimeInList));
        attendanceTimeOutList = (ListView) (mainView.findViewById(R.id.attendanceList_TimeOutList));
        
        // Attendance rows are also built with this same listener, so its final else branch treats
        // any view that is not a button as a row.
        attendanceListApproveButton.setOnClickListener(onClickListener);
        attendanceListAdjustTimeButton.setOnClickListener(onClickListener);
        attendanceListRemoveTimeButton.setOnClickListener(onClickListener);
        
        attendanceListApprove2Button.setOnClickListener(onClickListener);
        attendanceListAdjustTime2Button.setOnClickListener(onClickListener);
        attendanceListRemoveTime2Button.setOnClickListener(onClickListener);
        
        // Each list needs its own listener, because each one sets scrollLeft to a different value
        // when the user starts dragging it.
        attendanceTimeInList.setOnScrollListener(onScrollListener);
        attendanceTimeOutList.setOnScrollListener(onScrollListener2);
         
        // The date listener hides this calendar and shows customTimer, which forms the second step
        // of the adjust flow.
        customCalendar = new CustomCalendar(mainActivity, onDateSetListener, true);
        customTimer = new CustomTimer(mainActivity, onTimeSetListener);
        
        // All four maps start empty, so UpdateItemList can run before any data arrives and will
        // just clear both adapters.
        timeInAttendanceListMap = new HashMap<Long, String>();
        timeInAttendanceList = new HashMap<String, AttendanceItem>();
        timeOutAttendanceListMap = new HashMap<Long, String>();
        timeOutAttendanceList = new HashMap<String, AttendanceItem>();
        emptyList = new ArrayList<AttendanceItem>();
        
        // The shared calendar is set to now; onDateSet replaces it before any time is built from
        // it.
        calendar = Calendar.getInstance();
    }
    
    /**----------------------------------------------------------------------
     *  Function: GetItemHeight
     *
     *  Purpose: Get item height
     *	
     *  Comments: This method is called when you get item height properly.
     **-----------------------------------------------------------------------
     */
    public int GetItemHeight()
    {
        // Rows are sized to one eighth of the time-in list's height, so about eight fit on screen.
        // Before layout, getHeight returns 0, and rows would get height 0.
        return attendanceTimeInList.getHeight()/8;
    }
    
    /**----------------------------------------------------------------------
     *  Function: SetTopView
     *
     *  Purpose: Set top view
     *	
     *  Comments: This method is called when you set top view properly.
     **-----------------------------------------------------------------------
     */
    public void SetTopView(View v)
    {        
        // Match-parent params are set before the view is added, so the supplied view fills the top
        // container whatever params it had.
        v.setLayoutParams(Utilities.MATCHPARENTPARAMS);
        attendanceListTopView.addView(v);
    }

    /**----------------------------------------------------------------------
     *  Function: EnableAdjustTimeButton
     *
     *  Purpose: Enable adjust time button
     *	
     *  Comments: This method is called when you enable adjust time button properly.
     **-----------------------------------------------------------------------
     */
    public void EnableAdjustTimeButton(boolean enabled)
    {
    	// The button is hidden by giving it zero-width layout params rather than by changing its
    	// visibility. Showing it again restores the equal-width share next to the other buttons.
    	attendanceListAdjustTimeButton.setLayoutParams(enabled ? Utilities.EQUALWIDTHPARAMS : Utilities.NOWIDTHPARAMS );
		attendanceListAdjustTime2Button.setLayoutParams(enabled ? Utilities.EQUALWIDTHPARAMS : Utilities.NOWIDTHPARAMS );
    }

    /**----------------------------------------------------------------------
     *  Function: GetAttendanceList
     *
     *  Purpose: Get attendance list
     *	
     *  Comments: This method is called when you want to get attendance list properly.
     **-----------------------------------------------------------------------
     */
    public void GetAttendanceList()
    {
        // The network connection belongs to the activity and is shared, so the method name, the
        // cleared params and the new params must be set in this order, right before PostResult.
        mainActivity.networkConnection.SetMethodName("getAttendanceList");
        // Clearing first keeps parameters from an earlier request, such as id or adjustedTime, out
        // of this one.
        mainActivity.networkConnection.ClearParams();
        mainActivity.networkConnection.AddParams("userName", mainActivity.userName + "");
        mainActivity.networkConnection.AddParams("password", mainActivity.password + "");
        // The answer arrives in getAttendanceListCallBack, which rebuilds the whole list each
        // time.
        mainActivity.networkConnection.PostResult(getAttendanceListCallBack);
    }
    
    /**----------------------------------------------------------------------
     *  Function: getAttendanceListCallBack
     *
     *  Purpose: Get attendance list call back
     *	
     *  Comments: This method is called when you get attendance list properly.
     **-----------------------------------------------------------------------
     */
    protected NetworkResultCallBack getAttendanceListCallBack = new NetworkResultCallBack()
    {
        public void Callback(final String result)
        {
            // The result is handled through runOnUiThread because the handler clears items and
            // replaces adapters, which touch views.
            mainActivity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    String errorMessage = "";
                    
                    // A null or empty reply skips parsing and shows the generic failure message.
                    if( result != null && !result.equals(""))
                    {
                        try
                        {
                                JSONObject jsonObject = new JSONObject(result);
                                // A result of 0 means success; any other value takes the server's
                                // errorMessage. getInt throws JSONException if the key is missing,
                                // and the catch below handles that.
                                if(jsonObject != null && jsonObject.getInt("result") == 0)
                                {
                                    // Old items are destroyed before insertion, so the view now
                                    // holds only what this reply contains and stale rows never
                                    // stay behind.
                                    ClearAttendanceList();
                                    JSONArray jsonArray = jsonObject.getJSONArray("attendance");
                                    // Each record goes to the time-in or time-out maps according
                                    // to its timeIn flag; a missing field throws, and the list is
                                    // then left partly filled.
                                    for(int i = 0; i < jsonArray.length(); i++)
                                    {
                                        JSONObject attendanceObject = jsonArray.getJSONObject(i);
                                        InsertAttendanceItem(attendanceObject.getInt("id"), 
                                                             attendanceObject.getString("user"),
                                                             attendanceObject.getLong("dateTime"), 
                                                             attendanceObject.getLong("adjustedTime"),
                                                             attendanceObject.getInt("status"), 
                                                             attendanceObject.getString("statusText"),
                                                             attendanceObject.getString("approver"), 
                                                             attendanceObject.getBoolean("timeIn"));
                                    }
                                    // Adapters are rebuilt only after every record is inserted,
                                    // because time-outs are matched against the complete set of
                                    // time-ins.
                                    UpdateItemList();
                                    // The rows now have new views, so the highlight is restored by
                                    // server id, not by view code.
                                    UpdateSelectedItem();
                                }
                                else
                                {
                                    // A non-zero result shows the server's own message; getString
                                    // throws if errorMessage is absent, and the catch then
                                    // replaces it with the generic text.
                                    errorMessage = jsonObject.getString("errorMessage");
                                }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            // A parse failure falls through to the single alert below rather than
                            // alerting here.
                            errorMessage = "Failed to retrieve attendance list";
                        }
                    }
                    else
                    {
                        errorMessage = "Failed to retrieve attendance list";
                    }
                    // An empty message means success, so exactly one path shows the alert.
                    if( !errorMessage.equals("") )
                    {
                        Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
                    }
                }
            });
        }
    };
    
    /**----------------------------------------------------------------------
     *  Function: onScrollListener
     *
     *  Purpose: On scroll listener
     *	
     *  Comments: This method is called when you scroll List position.
     **-----------------------------------------------------------------------
     */
    protected OnScrollListener onScrollListener = new OnScrollListener()
    {                
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            // Scroll state 1 is OnScrollListener.SCROLL_STATE_TOUCH_SCROLL. The flag changes only
            // when the user starts dragging this list, so the time-in list becomes the driver.
            if( scrollState == 1)
            {
                scrollLeft = true;
            }        
        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
            // While the time-in list drives, it copies its position to the time-out list. Without
            // the flag, the time-out list's own onScroll would push its position back.
            if ( scrollLeft )
            {
                int index = view.getFirstVisiblePosition();
                View v = view.getChildAt(0);
                // The pixel offset of the first visible child relative to the top padding keeps a
                // part-scrolled row aligned. For example, a child top of -20 with padding 0 gives
                // setSelectionFromTop(pos, -20).
                int top = (v == null) ? 0 : (v.getTop() - view.getPaddingTop());
                // Copying the index works only because UpdateItemList builds the time-out rows one
                // for one with the time-in rows.
                attendanceTimeOutList.setSelectionFromTop(firstVisibleItem, top);
            }
        }
    };

    /**----------------------------------------------------------------------
     *  Function: onScrollListener2
     *
     *  Purpose: On scroll listener2
     *	
     *  Comments: This method is called when you scroll List position.
     **-----------------------------------------------------------------------
     */
    protected OnScrollListener onScrollListener2 = new OnScrollListener()
    {
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            Utilities.Debug("scrollState " + scrollState);
            // Dragging the time-out list hands control to it; a flag of false makes this listener
            // the one that mirrors.
            if( scrollState == 1)
            {
                scrollLeft = false;
            }
        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
            // This mirrors onScrollListener: it copies the time-out list's first position and
            // offset onto the time-in list.
            if ( !scrollLeft )
            {
                int index = view.getFirstVisiblePosition();
                View v = view.getChildAt(0);
                int top = (v == null) ? 0 : (v.getTop() - view.getPaddingTop());
                attendanceTimeInList.setSelectionFromTop(firstVisibleItem, top);
            }
        }
    };

    /**----------------------------------------------------------------------
     *  Function: MatchTimeInOutAttendance
     *
     *  Purpose: Match time in and out attendance
     *	
     *  Comments: This method is called when you match time in and out attendance properly.
     **-----------------------------------------------------------------------
     */
    public Map<Long, String> MatchTimeInOutAttendance()
    {
        // Per user, every time-in timestamp maps to "" when it is still unmatched, or to the code
        // of the time-out matched to it. Users are keyed by GetUser.
        Map<String, Map<Long, String>> timeInList = new HashMap<String, Map<Long, String>>();
        
        for( AttendanceItem item : timeInAttendanceList.values() )
        {
            Map<Long, String> attendanceList = new HashMap<Long, String>();
            // The first time-in of a user creates that user's map; later time-ins are added to the
            // same map, and equal timestamps for one user merge into one entry.
            if( timeInList.containsKey(item.GetUser()) )
            {
                attendanceList = timeInList.get(item.GetUser());
                attendanceList.put(item.GetDateTime(), "");
            }
            else
            {
                attendanceList.put(item.GetDateTime(), "");
                timeInList.put(item.GetUser(), attendanceList);
            }
        }
        
        // Time-outs are visited in the order Utilities.SortDisorderByKeys returns. This matters
        // because a time-in matched by an earlier time-out is no longer "" and cannot be taken
        // again.
        timeOutAttendanceListMap = Utilities.SortDisorderByKeys(timeOutAttendanceListMap);
        
        for( String key : timeOutAttendanceListMap.values() )         
        {
            AttendanceItem item = timeOutAttendanceList.get(key);
            // A time-out whose user has no time-in is skipped, so it appears in no row.
            if( timeInList.containsKey(item.GetUser()) )
            {
                Map<Long, String> attendanceList = timeInList.get(item.GetUser());
                // The map that SortByKeys returns is the one changed below, and it is stored back
                // under the user, so later time-outs see the match.
                attendanceList = Utilities.SortByKeys(attendanceList);
                long matchedTimeIn = 0;
                // The loop keeps the last unmatched time-in it passes and stops at the first key
                // not earlier than the time-out. With ascending keys, that is the latest unmatched
                // time-in before the time-out: for time-ins 100, 200 and 300 and a time-out at
                // 250, 100 and then 200 are kept, 300 stops the loop, and 200 is matched.
                for( Map.Entry<Long, String> entry : attendanceList.entrySet() )
                {
                    // A time-in at the same millisecond as the time-out, or later, cannot be its
                    // match.
                    if( item.GetDateTime() <= entry.getKey() )
                        break;
                    else if( entry.getValue().equals("") )
                        matchedTimeIn = entry.getKey();
                }
                // A timestamp of 0 is never matched, since matchedTimeIn starts at 0 to mean no
                // candidate was found.
                if( matchedTimeIn > 0 && attendanceList.containsKey(matchedTimeIn) )
                {
                    attendanceList.remove(matchedTimeIn);
                    // The time-out's view code is stored under the time-in timestamp;
                    // UpdateItemList uses it to look up the time-out item.
                    attendanceList.put(matchedTimeIn, item.GetView().hashCode() + "");
                    // The user's entry is replaced with the updated map so later time-outs for the
                    // same user skip this time-in.
                    timeInList.remove(item.GetUser());
                    timeInList.put(item.GetUser(), attendanceList);
                }
            }
        }
        
        // All users are flattened into one timestamp map. If two users have a time-in at the same
        // millisecond, only one entry survives.
        Map<Long, String> matchedList = new HashMap<Long, String>();
        
        for( Map<Long, String> attendanceList : timeInList.values() )
        {
            for( Map.Entry<Long, String> entry : attendanceList.entrySet() )
            {
                 matchedList.put(entry.getKey() ,entry.getValue());
            }
        }
        
        // The same ordering helper is used as for the time-in list on the same timestamps, so
        // positions in both lists stay in step.
        return Utilities.SortDisorderByKeys(matchedList);
    }
    
    /**----------------------------------------------------------------------
     *  Function: ClearEmptyList
     *
     *  Purpose: Clear empty list
     *	
     *  Comments: This method is called when you have called clear empty list.
     **-----------------------------------------------------------------------
     */
    public void ClearEmptyList()
    {
        // Placeholders are destroyed before the list is cleared, because after clear nothing else
        // holds them.
        for( AttendanceItem item : emptyList )
        {
            item.Destroy();
        }
        emptyList.clear();
    }

    /**----------------------------------------------------------------------
     *  Function: UpdateItemList
     *
     *  Purpose: Update item list
     *	
     *  Comments: This method is called when you update item list properly.
     **-----------------------------------------------------------------------
     */
    public void UpdateItemList()
    {
        // With no time-ins, the time-in adapter is removed, and MatchTimeInOutAttendance returns
        // an empty map, so the time-out adapter is removed too.
        if ( timeInAttendanceList.size() > 0 )
        {
            // The reordered map replaces the field, so later lookups by timestamp use the same
            // map.
            timeInAttendanceListMap = Utilities.SortDisorderByKeys(timeInAttendanceListMap);
                                
            String[] id = new String[timeInAttendanceListMap.size()];
            AttendanceItem[] item = new AttendanceItem[timeInAttendanceListMap.size()];
                                
            int i = 0;
            // Arrays are filled in map order; only keys found in the item map advance i.
            for( String key : timeInAttendanceListMap.values() ) 
            {
                if ( timeInAttendanceList.containsKey(key) )
                {
                    AttendanceItem attendanceItem = timeInAttendanceList.get(key);
                    
                    id[i] = attendanceItem.GetId() + "";
                    item[i] = attendanceItem;

                    i++;
                }
            }
            // The scroll state is saved before setAdapter, which resets the list, and restored
            // afterwards so a refresh does not jump back to the top.
            Parcelable state = attendanceTimeInList.onSaveInstanceState();
            // Row height is fixed from the current list height, so this gives 0-height rows if it
            // runs before layout.
            timeInItemCustomList = new AttendanceItemCustomList(mainActivity, item, id, GetItemHeight());
            attendanceTimeInList.setAdapter(timeInItemCustomList);
            timeInItemCustomList.notifyDataSetChanged();
            attendanceTimeInList.onRestoreInstanceState(state);
        }
        else
        {
            // Clearing the adapter empties the visible list while the maps are empty.
            attendanceTimeInList.setAdapter(null);
        }
        // Placeholders from the previous build are destroyed here, before new ones are created for
        // this build.
        ClearEmptyList();
        
        // Each entry is a time-in timestamp with "" or the code of its matched time-out; there is
        // one entry for each time-in, and rows are built in that order.
        Map<Long, String> matchedList = MatchTimeInOutAttendance();
        
        // One time-out row is produced per time-in, so both lists have the same length when
        // timestamps are unique.
        if ( matchedList.size() > 0 )
        {
            int i = 0;
            String[] id = new String[matchedList.size()];
            AttendanceItem[] item = new AttendanceItem[matchedList.size()];
                
            // The entry's value is the time-out code, which is "" when unmatched; an "" key finds
            // no real item and leads to a placeholder.
            for( Map.Entry<Long, String> entry : matchedList.entrySet() )
            {
                AttendanceItem attendanceItem;
                String key = entry.getValue();
                     
                // A matched time-out shows its own item, whose view already carries
                // onClickListener.
                if( timeOutAttendanceList.containsKey(key) )
                {
                    attendanceItem = timeOutAttendanceList.get(key);
                }
                else
                {
                    // The placeholder takes its user name from the time-in row it sits beside,
                    // found through the timestamp. The name stays "" if either lookup fails.
                    String userName = "";
                    if( timeInAttendanceListMap.containsKey(entry.getKey()) )
                    {    
                        key = timeInAttendanceListMap.get(entry.getKey());
                        if( timeInAttendanceList.containsKey(key) )
                        {
                            userName = timeInAttendanceList.get(key).GetUser();
                        }
                    }
                    // Placeholders are built with no click listener and id 0, so they cannot be
                    // selected for any action.
                    attendanceItem = new AttendanceItem(mainActivity, null);
                    // Zero time values and empty texts leave the row blank apart from the user
                    // name.
                    attendanceItem.SetData(0, userName, 0, 0, 0, "", "");
                    // The placeholder is recorded so the next ClearEmptyList destroys it.
                    emptyList.add(attendanceItem);
                }
                id[i] = attendanceItem.GetId() + "";
                item[i] = attendanceItem;
                    
                i++;
            }
                                
            // The same save and restore is done as for the time-in list, so both lists keep their
            // offset across a refresh.
            Parcelable state = attendanceTimeOutList.onSaveInstanceState();
            timeOutItemCustomList = new AttendanceItemCustomList(mainActivity, item, id, GetItemHeight());
            attendanceTimeOutList.setAdapter(timeOutItemCustomList);
                                
            timeOutItemCustomList.notifyDataSetChanged();
            attendanceTimeOutList.onRestoreInstanceState(state);
        }
        else
        {
            // No time-ins means no time-out rows, even when time-outs exist.
            attendanceTimeOutList.setAdapter(null);
        }
    }

    /**----------------------------------------------------------------------
     *  Function: SortByName
     *
     *  Purpose: Sort by name
     *	
     *  Comments: This method is called when you sort by name properly.
     **-----------------------------------------------------------------------
     */
    public Map<Long, Long> SortByName()
    {
        // For each time-in timestamp, the result holds the time-out timestamp found within the
        // following 24 hours. Without one, it holds the time-in's own timestamp, and a blank
        // time-out item is registered for it.
        Map<Long, Long> sortedMap = new HashMap<Long, Long>();
        for( Map.Entry<Long, String> timeInEntry : timeInAttendanceListMap.entrySet() )
        {
            boolean hasTimeOut = false;
            long key = (timeInEntry.getKey());
            for( Map.Entry<Long, String> entry : timeOutAttendanceListMap.entrySet() )
            {
                // The window is 24*60*60*1000 = 86,400,000 ms. The first time-out in map iteration
                // order that falls inside the window is taken, which is not necessarily the
                // earliest.
                if( entry.getKey() >= key && entry.getKey() <= (key + 24*60*60*1000) )
                { 
                    sortedMap.put(key, entry.getKey());
                    hasTimeOut = true;
                    break;
                }
            }
            // No time-out in range leads to a placeholder row for the same user.
            if (!hasTimeOut)
            {
                AttendanceItem timeInItem = timeInAttendanceList.get(timeInEntry.getValue());
                AttendanceItem item = new AttendanceItem(mainActivity, null);
                item.SetData(0, timeInItem.GetUser(), 0, 0,  0, "", "");
                // Unlike UpdateItemList, this adds the placeholder to the real time-out maps, so
                // it then behaves like a stored time-out until ClearAttendanceList runs.
                timeOutAttendanceList.put(item.GetView().hashCode() + "" , item );
                // The placeholder is filed under the time-in's timestamp and replaces any time-out
                // code already stored at that exact millisecond.
                timeOutAttendanceListMap.put(key, item.GetView().hashCode() + "");
                // Mapping a key to itself marks a time-in that has no real time-out.
                sortedMap.put(key, key);
            }
        }
        // The result is a HashMap, so its entries come in no set order.
        return sortedMap;
    }
    
    /**----------------------------------------------------------------------
     *  Function: InsertAttendanceItem
     *
     *  Purpose: Insert attendance item
     *	
     *  Comments: This method is called when you insert attendance item properly.
     **-----------------------------------------------------------------------
     */
    public void InsertAttendanceItem( int id, String user, long dateTime, long adjustedTime, int status, String statusText, String approver, boolean timeIn )
    {
        AttendanceItem item;
        if( timeIn )
        {
            if( timeInAttendanceList.containsKey(dateTime) )
            {
                item = timeInAttendanceList.get(dateTime);
                item.SetData(id, user, dateTime, adjustedTime, status, statusText, approver);
            }
            else
            {
                // New items get onClickListener, so clicking a row reaches OnItemClick with that
                // view's code.
                item = new AttendanceItem(mainActivity, onClickListener);
                item.SetData(id, user, dateTime, adjustedTime, status, statusText, approver);                                              
                // The view hashCode string is the key that links the item map, the timestamp map
                // and click handling; OnItemClick compares it against the clicked view.
                String code = item.GetView().hashCode() + "";
                timeInAttendanceList.put(code, item);
                // A second time-in at the same timestamp replaces the code here, so only the
                // newest item appears in the list, although both stay in the item map.
                timeInAttendanceListMap.put(dateTime, code);
            }
        }
        else
        {
            if( timeOutAttendanceList.containsKey(dateTime) )
            {
                item = timeOutAttendanceList.get(dateTime);
                item.SetData(id, user, dateTime, adjustedTime, status, statusText, approver);
            }
            else
            {
                // The time-out side is built the same way; time-outs are only placed in rows
                // later, by MatchTimeInOutAttendance.
                item = new AttendanceItem(mainActivity, onClickListener);
                item.SetData(id, user, dateTime, adjustedTime, status, statusText, approver);                
                String code = item.GetView().hashCode() + "";
                timeOutAttendanceList.put(code, item);
                // As on the time-in side, a repeated timestamp keeps only the last code in this
                // map.
                timeOutAttendanceListMap.put(dateTime, code);
            }
        }
    }
    
    /**----------------------------------------------------------------------
     *  Function: ClearAttendanceList
     *
     *  Purpose: Clear attendance List
     *	
     *  Comments: This method is called when you clear time in and out attendance properly.
     **-----------------------------------------------------------------------
     */
    public void ClearAttendanceList()
    {
        // Destroy is called on every item before the maps are emptied; the placeholders in
        // emptyList are handled separately by ClearEmptyList.
        for( AttendanceItem item : timeInAttendanceList.values() )
        {
            item.Destroy();
        }
        timeInAttendanceList.clear();
        timeInAttendanceListMap.clear();
        // Both maps of each side are cleared together, so no timestamp is left pointing at a
        // removed code.
        for( AttendanceItem item : timeOutAttendanceList.values() )
        {
            item.Destroy();
        }
        timeOutAttendanceList.clear();
        timeOutAttendanceListMap.clear();
    }
    
    /**----------------------------------------------------------------------
     *  Function: ApproveAttendance
     *
     *  Purpose: Approve attendance
     *	
     *  Comments: This method is called when you approve attendance named id.
     **-----------------------------------------------------------------------
     */
    public void ApproveAttendance(boolean timeIn)
    {        
        // The timeIn flag picks which selection must be set: selectedId for time-in and
        // selectedId2 for time-out. Because OnItemClick clears both, at most one side is usually
        // set.
        if ( (timeIn && selectedId == 0) || (!timeIn && selectedId2 == 0) )
        {
            Utilities.PromptAlert(mainActivity, "Error", mainActivity.getString(R.string.select_an_item), "OK");
        }
        else
        {
            // The loading prompt stays up until approveAttendanceCallBack hides it, on every path.
            Utilities.PromptLoading(mainActivity, true);
            
            mainActivity.networkConnection.SetMethodName("approveAttendance");
            mainActivity.networkConnection.ClearParams();
            mainActivity.networkConnection.AddParams("userName", mainActivity.userName + "");
            mainActivity.networkConnection.AddParams("password", mainActivity.password + "");
            mainActivity.networkConnection.AddParams("timeIn", timeIn  + "");
            // Only the selected id from the chosen side is sent, together with the side flag.
            mainActivity.networkConnection.AddParams("id", (timeIn ? selectedId : selectedId2)  + "");
            mainActivity.networkConnection.PostResult(approveAttendanceCallBack);
        }
    }
    
    /**----------------------------------------------------------------------
     *  Function: RemoveAttendance
     *
     *  Purpose: Remove attendance
     *	
     *  Comments: This method is called when you remove attendance properly.
     **-----------------------------------------------------------------------
     */
    public void RemoveAttendance(boolean timeIn)
    {        
        // Uses the same selection check as approve and adjust, so remove needs a selected row on
        // the side whose button was pressed.
        if ( (timeIn && selectedId == 0) || (!timeIn && selectedId2 == 0) )
        {
            Utilities.PromptAlert(mainActivity, "Error", mainActivity.getString(R.string.select_an_item), "OK");
        }
        else
        {
            Utilities.PromptLoading(mainActivity, true);
            
            mainActivity.networkConnection.SetMethodName("removeAttendance");
            mainActivity.networkConnection.ClearParams();
            mainActivity.networkConnection.AddParams("userName", mainActivity.userName + "");
            mainActivity.networkConnection.AddParams("password", mainActivity.password + "");
            // Unlike approve and adjust, no timeIn flag is sent; the id alone names the record.
            mainActivity.networkConnection.AddParams("id", (timeIn ? selectedId : selectedId2) + "");
            mainActivity.networkConnection.PostResult(removeAttendanceCallBack);
        }
    }

    /**----------------------------------------------------------------------
     *  Function: AdjustAttendanceTime
     *
     *  Purpose: Adjust attendance time
     *	
     *  Comments: This method is called when you adjust attendance time named id.
     **-----------------------------------------------------------------------
     */
    public void AdjustAttendanceTime(boolean timeIn)
    {        
        // The checks run in order: selection first, then a picked time. A time of 0 means the date
        // and time dialogs have not finished.
        if ( (timeIn && selectedId == 0) || (!timeIn && selectedId2 == 0) )
        {
            Utilities.PromptAlert(mainActivity, "Error", mainActivity.getString(R.string.select_an_item), "OK");
        }
        else if ( adjustedTime == 0 )
        {
            Utilities.PromptAlert(mainActivity, "Error", mainActivity.getString(R.string.set_a_time), "OK");
        }
        else
        {
            // Loading is hidden in adjustAttendanceTimeCallBack.
            Utilities.PromptLoading(mainActivity, true);
            
            mainActivity.networkConnection.SetMethodName("adjustAttendanceTime");
            mainActivity.networkConnection.ClearParams();
            mainActivity.networkConnection.AddParams("userName", mainActivity.userName + "");
            mainActivity.networkConnection.AddParams("password", mainActivity.password + "");
            mainActivity.networkConnection.AddParams("timeIn", timeIn + "");
            mainActivity.networkConnection.AddParams("id", (timeIn ? selectedId : selectedId2) + "");
            // adjustedTime is epoch milliseconds built from the local Calendar in onTimeSet.
            mainActivity.networkConnection.AddParams("adjustedTime", adjustedTime + "");
            mainActivity.networkConnection.PostResult(adjustAttendanceTimeCallBack);
        }
    }

    /**----------------------------------------------------------------------
     *  Function: approveAttendanceCallBack
     *
     *  Purpose: Approve attendance call back
     *	
     *  Comments: This method is called when you approve attendance properly.
     **-----------------------------------------------------------------------
     */ 
    protected NetworkResultCallBack approveAttendanceCallBack = new NetworkResultCallBack()
    {
        public void Callback(final String result)
        {
            // Runs on the UI thread because it shows alerts and resets selection state that the
            // views depend on.
            mainActivity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    String errorMessage = "";
                    
                    try
                    {
                        if( result != null && !result.equals("") )
                        {
                            JSONObject jsonObject = new JSONObject(result);
                            Utilities.Debug("result:" + result);
                            // On success, all selection and pending-dialog state is reset before
                            // refetching, so no later action can reuse an id from the old list.
                            if( jsonObject.getInt("result") == 0 )
                            {
                                Utilities.PromptAlert(mainActivity, "Success", mainActivity.getString(R.string.attendance_approved), "OK");
                                
                                selectedId = 0;
                            	selectedId2 = 0;
                                adjustedTime = 0;
                                adjustedTimeTimeIn = true;
                                
                                // An empty code only zeroes both selected ids; the old highlight
                                // is removed when the refetch calls UpdateSelectedItem.
                                OnItemClick("");
                                // The refetch rebuilds both lists, so the approved record shows
                                // its new status.
                                GetAttendanceList();
                            }
                            else
                            {
                                errorMessage = jsonObject.getString("errorMessage");
                            }
                        }
                        else
                        {
                            // A null or empty reply counts as failure, with the approve-specific
                            // message.
                            errorMessage = mainActivity.getString(R.string.approve_attendance_failed);
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        errorMessage = mainActivity.getString(R.string.approve_attendance_failed);
                    }
                    
                    if( !errorMessage.equals("") )
                    {
                        Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
                    }
                    
                    // Loading is hidden after the alerts on both the success and the failure
                    // paths.
                    Utilities.PromptLoading(mainActivity, false);
                }
            });
        }
    };

    /**----------------------------------------------------------------------
     *  Function: removeAttendanceCallBack
     *
     *  Purpose: Remove attendance call back
     *	
     *  Comments: This method is called when you remove attendance properly.
     **-----------------------------------------------------------------------
     */
    protected NetworkResultCallBack removeAttendanceCallBack = new NetworkResultCallBack()
    {
        public void Callback(final String result)
        {
            mainActivity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    String errorMessage = "";
                    
                    try
                    {
                        if( result != null && !result.equals("") )
                        {
                            JSONObject jsonObject = new JSONObject(result);
                            Utilities.Debug("result:" + result);
                            if( jsonObject.getInt("result") == 0 )
                            {
                                Utilities.PromptAlert(mainActivity, "Success", mainActivity.getString(R.string.attendance_removed), "OK");
                                
                                selectedId = 0;
                            	selectedId2 = 0;
                                adjustedTime = 0;
                                adjustedTimeTimeIn = true;
                                // Remove also resets removeTimeTimeIn, while approve and adjust
                                // leave it as it was.
                                removeTimeTimeIn = true;
                                
                                // Same reset and refetch as after an approve: the ids are zeroed
                                // and the list is reloaded.
                                OnItemClick("");
                                GetAttendanceList();
                            }
                            else
                            {
                                errorMessage = jsonObject.getString("errorMessage");
                            }
                        }
                        else
                        {
                            errorMessage = mainActivity.getString(R.string.remove_attendance_failed);
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        errorMessage = mainActivity.getString(R.string.remove_attendance_failed);
                    }
                    
                    if( !errorMessage.equals("") )
                    {
                        Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
                    }
                    
                    Utilities.PromptLoading(mainActivity, false);
                }
            });
        }
    };
    
    /**----------------------------------------------------------------------
     *  Function: adjustAttendanceTimeCallBack
     *
     *  Purpose: Adjust attendance time call back
     *	
     *  Comments: This method is called when you adjust attendance time properly.
     **-----------------------------------------------------------------------
     */
    protected NetworkResultCallBack adjustAttendanceTimeCallBack = new NetworkResultCallBack()
    {
        public void Callback(final String result)
        {
            // Same structure as the approve callback, with adjust-specific messages.
            mainActivity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    String errorMessage = "";
                    
                    try
                    {
                        if( result != null && !result.equals("") )
                        {
                            JSONObject jsonObject = new JSONObject(result);
                            Utilities.Debug("result:" + result);
                            if( jsonObject.getInt("result") == 0 )
                            {
                                Utilities.PromptAlert(mainActivity, "Success", mainActivity.getString(R.string.attendance_time_adjusted), "OK");
                                
                                // Resetting adjustedTime to 0 makes the next adjust require a
                                // fresh pick through both dialogs.
                                selectedId = 0;
                            	selectedId2 = 0;
                                adjustedTime = 0;
                                adjustedTimeTimeIn = true;
                                
                                // Clears the selection and refetches so the adjusted time appears.
                                OnItemClick("");
                                GetAttendanceList();
                            }
                            else
                            {
                                errorMessage = jsonObject.getString("errorMessage");
                            }
                        }
                        else
                        {
                            errorMessage = mainActivity.getString(R.string.adjust_attendance_time_failed);
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        errorMessage = mainActivity.getString(R.string.adjust_attendance_time_failed);
                    }
                    
                    if( !errorMessage.equals("") )
                    {
                        Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
                    }
                    
                    // Loading is hidden whatever the outcome.
                    Utilities.PromptLoading(mainActivity, false);
                }
            });
        }
    };

    /**----------------------------------------------------------------------
     *  Function: onDateSetListener
     *
     *  Purpose: On date set listener
     *	
     *  Comments: This method is called when you set date properly.
     **-----------------------------------------------------------------------
     */
    protected DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener()
    {      
        public void onDateSet(DatePicker dp, int year, int monthOfYear, int dayOfMonth)
        {
            Date date = new Date();
            date.setYear(year-1900);
            date.setMonth(monthOfYear);
            date.setDate(dayOfMonth);
            
            // A fresh Calendar is used each time; set(year, month, day, 0, 0) sets midnight but
            // keeps the seconds and milliseconds of the moment getInstance ran. monthOfYear is
            // zero-based, as Calendar expects.
            calendar = Calendar.getInstance();
            calendar.set(year, monthOfYear, dayOfMonth, 0, 0);
            // Hiding the date dialog and showing the time dialog chains the two steps;
            // onTimeSetListener finishes the flow.
            customCalendar.Show(false);
            customTimer.Show(true);
        }
    };

    /**----------------------------------------------------------------------
     *  Function: onTimeSetListener
     *
     *  Purpose: On time set listener
     *	
     *  Comments: This method is called when you set time properly.
     **-----------------------------------------------------------------------
     */
    protected TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener()
    {      
        public void onTimeSet(TimePicker view, int hourOfDay, int minute)
        {
            // combine the picked date with the picked time
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
            
            // The time is taken from the combined Calendar in the local time zone. For example, a
            // picked date at 09:30 gives that day's 09:30 local time in epoch milliseconds.
            adjustedTime = calendar.getTimeInMillis();

            // The side comes from PromptAdjustedTimeDialog, which recorded it before opening the
            // date dialog; the selection check runs again inside.
            AdjustAttendanceTime(adjustedTimeTimeIn);
        }
    };

    /**----------------------------------------------------------------------
     *  Function: onRemoveListener
     *
     *  Purpose: On remove listener
     *	
     *  Comments: This method is called when you remove listener properly.
     **-----------------------------------------------------------------------
     */
    protected View.OnClickListener onRemoveListener = new View.OnClickListener()
    {      
        public void onClick(View v)
        {
            // This is the Yes action of the confirmation from PromptDeleteTimeDialog, which set
            // removeTimeTimeIn to the side being removed.
            RemoveAttendance(removeTimeTimeIn);
        }
    };
    
    /**----------------------------------------------------------------------
     *  Function: onClickListener
     *
     *  Purpose: On click listener
     *	
     *  Comments: This method is called when you click listener properly.
     **-----------------------------------------------------------------------
     */
    protected View.OnClickListener onClickListener = new View.OnClickListener()
    {      
        public void onClick(View v)
        {
            // Buttons are matched by reference, and each pair of branches passes true for the
            // time-in buttons and false for the time-out buttons.
            if( v == attendanceListApproveButton  )
            {
                ApproveAttendance(true);
            }
            else if( v == attendanceListAdjustTimeButton )
            {
                PromptAdjustedTimeDialog(true);
            }
            else if( v == attendanceListRemoveTimeButton )
            {
                PromptDeleteTimeDialog(true);
            }
            else if( v == attendanceListApprove2Button  )
            {
                ApproveAttendance(false);
            }
            else if( v == attendanceListAdjustTime2Button )
            {
                PromptAdjustedTimeDialog(false);
            }
            else if( v == attendanceListRemoveTime2Button )
            {
                PromptDeleteTimeDialog(false);
            }
            
            else
            {
                // Any other view is a row. Its hashCode string is the same code the item was
                // stored under in InsertAttendanceItem, so OnItemClick can find it.
                String code = v.hashCode() + "";
                OnItemClick(code);
            }
        }
    };

    /**----------------------------------------------------------------------
     *  Function: PromptAdjustedTimeDialog
     *
     *  Purpose: Prompt adjusted time dialog
     *	
     *  Comments: This method is called when you prompt adjusted time dialog properly.
     **-----------------------------------------------------------------------
     */
    public void PromptAdjustedTimeDialog(boolean timeIn)
    {
        // Checks the selection before opening any dialog, so the user is never asked for a date
        // with no record chosen.
        if ( (timeIn && selectedId == 0) || (!timeIn && selectedId2 == 0) )
        {
            Utilities.PromptAlert(mainActivity, "Error", mainActivity.getString(R.string.select_an_item), "OK");
        }
        else
        {
            // The side is stored because the dialogs call back without knowing which button opened
            // them.
            adjustedTimeTimeIn = timeIn;
            // The picker starts at the current date, not at the record's own time.
            customCalendar.SetDate(R.string.adjust_time, Calendar.getInstance());
            customCalendar.Show(true);
        }
    }
    
    /**----------------------------------------------------------------------
     *  Function: PromptDeleteTimeDialog
     *
     *  Purpose: Prompt delete time dialog
     *	
     *  Comments: This method is called when you prompt delete time dialog properly.
     **-----------------------------------------------------------------------
     */
    public void PromptDeleteTimeDialog(boolean timeIn)
    {
        if ( (timeIn && selectedId == 0)  || (!timeIn && selectedId2 == 0) )
        {
            Utilities.PromptAlert(mainActivity, "Error", mainActivity.getString(R.string.select_an_item), "OK");
        }
        else
        {
            // The side is stored for onRemoveListener, which runs later when Yes is pressed.
            removeTimeTimeIn = timeIn;
            // Choosing No passes a null listener, so nothing happens and the selection remains.
            Utilities.PromptDialog(mainActivity, "Confirmation", "Do you want to remove attendance?", "Yes", "No", onRemoveListener, null);
        }
    }

    /**----------------------------------------------------------------------
     *  Function: OnItemClick
     *
     *  Purpose: Called when user click item
     *	
     *  Comments: This method is called when you click item named id.
     **-----------------------------------------------------------------------
     */
    public void OnItemClick(String code)
    {
        // Both ids are cleared first, so picking a row on one side drops any selection on the
        // other side.
        selectedId = 0;
        selectedId2 = 0;
        // An empty code only clears the ids and leaves the background colours unchanged.
        if( !code.equals("") )
        {        
            for( AttendanceItem attendanceItem : timeInAttendanceList.values() )
            {
                // Exactly the row whose view code matches is shaded; every other row on this side
                // is reset to transparent.
                if( attendanceItem != null && code.equals(attendanceItem.GetView().hashCode() + "") )
                {
                    selectedId = attendanceItem.GetId();
                    attendanceItem.GetView().setBackgroundColor(ColorManager.LIGHT_GRAY);
                }
                else
                {
                    attendanceItem.GetView().setBackgroundColor(Color.TRANSPARENT);
                }
            }
            for( AttendanceItem attendanceItem : timeOutAttendanceList.values() )
            {
                // The time-out side is checked the same way. Placeholders from UpdateItemList are
                // not in this map and cannot be matched.
                if( attendanceItem != null && code.equals(attendanceItem.GetView().hashCode() + "") )
                {
                    selectedId2 = attendanceItem.GetId();
                    attendanceItem.GetView().setBackgroundColor(ColorManager.LIGHT_GRAY);
                }
                else
                {
                    attendanceItem.GetView().setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }
    }
    
    /**----------------------------------------------------------------------
     *  Function: UpdateSelectedItem
     *
     *  Purpose: Update selected item
     *	
     *  Comments: This method is called when you update select item properly.
     **-----------------------------------------------------------------------
     */
    public void UpdateSelectedItem()
    {
        // Used after a rebuild, when the views and their codes are new, so rows are matched by
        // server id instead. This keeps the highlight after a refresh that did not clear the
        // selection.
        for( AttendanceItem attendanceItem : timeInAttendanceList.values() )
        {
            // Every row whose id equals selectedId is shaded, and all others are cleared.
            if( attendanceItem != null && attendanceItem.GetId() == selectedId )
            {
                attendanceItem.GetView().setBackgroundColor(ColorManager.LIGHT_GRAY);
            }
            else
            {
                attendanceItem.GetView().setBackgroundColor(Color.TRANSPARENT);
            }
        }
        for( AttendanceItem attendanceItem : timeOutAttendanceList.values() )
        {
            if( attendanceItem != null && attendanceItem.GetId() == selectedId2 )
            {
                attendanceItem.GetView().setBackgroundColor(ColorManager.LIGHT_GRAY);
            }
            else
            {
                attendanceItem.GetView().setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }
    
    /**----------------------------------------------------------------------
     *  Function: Clear
     *
     *  Purpose: Clear
     *	
     *  Comments: This method is called when you Clear properly.
     *			  Clear selected data and all data
     **-----------------------------------------------------------------------
     */
    public void Clear()
    {
    	// Returns every piece of state to its starting value, so the screen behaves as if newly
    	// built.
    	scrollLeft = true;    	
        calendar = Calendar.getInstance();        
        selectedId = 0;
        selectedId2 = 0;
        adjustedTime = 0;
        adjustedTimeTimeIn = true;
        removeTimeTimeIn = true;
         // The items are cleared first, so the UpdateItemList below sees empty maps.
         ClearAttendanceList();
        // With empty maps, both branches in UpdateItemList set a null adapter and leave the two
        // lists blank.
        UpdateItemList();
    }

    /**----------------------------------------------------------------------
     *  Function: GetView
     *
     *  Purpose: Get view
     *	
     *  Comments: This method is called when you get view properly.
     **-----------------------------------------------------------------------
     */
    public View GetView()
    {
        // The host adds this inflated root to its own layout; this class never attaches it.
        return mainView;
    }

    /*(non-Javadoc)
     * @see com.talsara.mitopubdemo.UpdateThreadCallBack#UpdateProcess()*/ 
    public void UpdateProcess()
    {
        // Each periodic tick sends a full fetch, and the callback replaces every item, so any
        // unsaved row highlight is restored only by server id.
        GetAttendanceList();
    }

    /*(non-Javadoc)
     * @see com.talsara.mitopubdemo.UpdateThreadCallBack#UpdateProcessIn5sec()*/ 
    public void UpdateProcessIn5sec()
    {
        
    }
}
