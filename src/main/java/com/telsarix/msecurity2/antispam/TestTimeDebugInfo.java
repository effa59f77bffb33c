/*
 * Debug screen that lists the timing records collected by ASUtil.TimeChecker, showing each
 * record's id, description and nanosecond elapsed time in the three TextViews of the
 * debug_timeinfo row layout.
 */
package com.telsarix.msecurity2.antispam;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telsarix.v3mobileforalj.R;

import java.util.List;

public class TestTimeDebugInfo extends ListActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setListAdapter(new DebugAdapter(this, R.layout.debug_timeinfo, ASUtil.TimeChecker.getDebugInfoList()));
	}
	
	private class DebugAdapter extends ArrayAdapter<ASUtil.TimeDebugInfo>
	{
		private LayoutInflater mInflater;
        private int mResId;

        DebugAdapter(Context cxt, int resId, List<ASUtil.TimeDebugInfo> list)
        {
			// Passes 0 as the resource because getView inflates mResId itself and never uses the
			// base class's default row creation.
			super(cxt, 0, list);
			
			mInflater = (LayoutInflater) cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mResId = resId;
		}
		
		@Override
		public View getView(int pos, View convertView, ViewGroup parent)
		{
			View view;
			// Reuses a recycled row when one is given and inflates debug_timeinfo only otherwise.
			if (convertView == null)
			{
				view = mInflater.inflate(mResId, parent, false);
			}
			else
			{
				view = convertView;
			}
			
			ASUtil.TimeDebugInfo item = getItem(pos);
			TextView tvId, tvDesc, tvTime;
			
			// Each field is null-checked, so a row layout missing one of the ids still shows the
			// others.
			tvId = (TextView) view.findViewById(R.id.timedebug_id);
            if (tvId != null) tvId.setText(String.valueOf(item.id));
            
            tvDesc = (TextView) view.findViewById(R.id.timedebug_desc);
            if (tvDesc != null) tvDesc.setText(item.description);
            
            tvTime = (TextView) view.findViewById(R.id.timedebug_time);
            if (tvTime != null) tvTime.setText(String.valueOf(item.elapsedTime));
            
			return view;
		}
	}
	
}
