/*
 * Binds upcoming mock tests to RecyclerView rows that show the name, the start time, and the
 * question count with duration. Tapping a row's attempt label passes the test's id, name, password
 * and class-practice value to the hosting context, cast to MockTestListener. The adapter keeps the
 * caller's list reference, so addAllData and clearAllData change that list and then redraw all
 * rows.
 */
package in.selriren.base.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.selriren.base.R;
import in.selriren.base.beans.MasterTestListResponse;
import in.selriren.base.interfaces.MockTestListener;
import in.selriren.base.util.Utils;

import java.util.List;
import java.util.Locale;

public class MockTestAdapter extends RecyclerView.Adapter<MockTestAdapter.MockTestHolderView> {

    private Context context;
    private List<MasterTestListResponse> list;

    public MockTestAdapter(List<MasterTestListResponse> list, Context context) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public MockTestHolderView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.mock_test_row, parent, false);
        return new MockTestHolderView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MockTestHolderView holder, int position) {
        // Declared final so the anonymous click listener below can capture it.
        final MasterTestListResponse itemResponse = list.get(position);
        holder.mockTestName.setText(itemResponse.getName());
        Utils.setArialFontWithAutoSize(holder.startTime, context);
        Utils.setArialFontWithAutoSize(holder.countWithMin, context);

        // The start time is formatted by Utils.convertIntoDate12HrsTime. A null start time blanks
        // the view, so a recycled row does not keep the previous test's time.
        if (itemResponse.getStartTime() != null) {
            holder.startTime.setText(Utils.convertIntoDate12HrsTime(itemResponse.getStartTime()));
        } else {
            holder.startTime.setText("");
        }
        // For example, 50 questions and 60 minutes read "50 Questions (60 min)".
        holder.countWithMin.setText(String.format(Locale.ENGLISH, "%d Questions (%d min)", itemResponse.getNumberOfQuestions(), itemResponse.getDurationInMinutes()));
        holder.attempt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context must implement MockTestListener or this cast throws. The null check
                // only covers a null context.
                MockTestListener listener = (MockTestListener) context;
                if (listener != null) {
                    listener.onMockTestClick(itemResponse.getId(), itemResponse.getName(),
                            itemResponse.getPassword(), itemResponse.getClassPracticeTest());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Ignores a null argument, and does nothing if the adapter was built with a null list.
     */
    public void addAllData(List<MasterTestListResponse> list) {
        if (list != null && this.list != null) {
            this.list.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void clearAllData() {
        if (list != null) {
            list.clear();
            notifyDataSetChanged();
        }
    }

    class MockTestHolderView extends RecyclerView.ViewHolder {

        TextView mockTestName, startTime, attempt, countWithMin;

        /**
         * Each of the four views gets the plain Arial font once here. startTime and countWithMin
         * are switched to the auto-size variant on every bind.
         */
        private MockTestHolderView(View itemView) {
            super(itemView);

            mockTestName = itemView.findViewById(R.id.mockTestName);
            Utils.setArialFont(mockTestName, context);
            startTime = itemView.findViewById(R.id.startTime);
            Utils.setArialFont(startTime, context);
            attempt = itemView.findViewById(R.id.attempt);
            Utils.setArialFont(attempt, context);
            countWithMin = itemView.findViewById(R.id.countWithMin);
            Utils.setArialFont(countWithMin, context);
        }
    }
}
