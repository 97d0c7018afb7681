/*
 * Binds a list of previously attempted tests to RecyclerView rows, each showing the name, the date
 * with duration, and the score plus bonus. The adapter keeps the list reference it was given, so
 * addAllData and clearAllData also change the caller's list before refreshing every row. Each row
 * has two action labels. They hand the row's MasterTestListResponse to the hosting context, cast
 * to AttemptedTestListener, through onClickAnalyse or onRegenerate.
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
import in.selriren.base.interfaces.AttemptedTestListener;
import in.selriren.base.util.Utils;

import java.util.List;
import java.util.Locale;

public class AttemptedTestAdapter extends RecyclerView.Adapter<AttemptedTestAdapter.AttemptedTestHolderView> {

    private Context context;
    /**
     * The same list object the caller passed in; it is not copied.
     */
    private List<MasterTestListResponse> list;

    public AttemptedTestAdapter(List<MasterTestListResponse> list, Context context) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public AttemptedTestHolderView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.attemp_test_row, parent, false);
        return new AttemptedTestHolderView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AttemptedTestHolderView holder, int position) {
        MasterTestListResponse itemResponse = list.get(position);
        // These two fonts are reapplied on every bind, while examDate and testScore get theirs
        // once in the holder.
        Utils.setArialFontWithAutoSize(holder.viewSolutions, context);
        Utils.setArialFontWithAutoSize(holder.regenerateResult, context);
        holder.mockTestName.setText(itemResponse.getName());

        if (itemResponse.getStrExamDate() != null) {
            // Only the first ten characters of the exam date string are shown, followed by the
            // duration in minutes. The string must hold at least ten characters or substring
            // throws.
            holder.examDate.setText(String.format(Locale.ENGLISH, "  %s ( Duration %d min )", itemResponse.getStrExamDate().substring(0, 10), itemResponse.getDurationInMinutes()));
        } else {
            holder.examDate.setText("");
        }
        // The displayed score already includes the bonus: a score of 18 with a bonus of 2, out of
        // 25, shows a total of 20 before %s formats it.
        holder.testScore.setText(String.format(Locale.ENGLISH, "%s out of %d", itemResponse.getScore() + itemResponse.getBonus(), itemResponse.getOutOfScore()));

        holder.viewSolutions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.sleepView(v);
                // The context must implement AttemptedTestListener or this cast throws. The null
                // check only covers a null context.
                AttemptedTestListener listener = (AttemptedTestListener) context;
                if (listener != null) {
                    listener.onClickAnalyse(itemResponse);
                }
            }
        });

        holder.regenerateResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.sleepView(v);
                AttemptedTestListener listener = (AttemptedTestListener) context;
                if (listener != null) {
                    listener.onRegenerate(itemResponse);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Appends rather than replaces, and a null argument is ignored. Call clearAllData first to
     * reload from scratch.
     */
    public void addAllData(List<MasterTestListResponse> list) {
        if (list != null) {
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

    /**
     * Looks up the row's five text views once per holder. It gives examDate the auto-sized Arial
     * font and testScore the plain Arial font.
     */
    class AttemptedTestHolderView extends RecyclerView.ViewHolder {

        TextView mockTestName, examDate, testScore, viewSolutions, regenerateResult;

        private AttemptedTestHolderView(View itemView) {
            super(itemView);
            mockTestName = itemView.findViewById(R.id.mockTestName);
            examDate = itemView.findViewById(R.id.examDate);
            Utils.setArialFontWithAutoSize(examDate, context);
            testScore = itemView.findViewById(R.id.testScore);
            Utils.setArialFont(testScore, context);
            viewSolutions = itemView.findViewById(R.id.viewSolutions);
            regenerateResult = itemView.findViewById(R.id.regenerateResult);
        }
    }
}
