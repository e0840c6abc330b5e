/*
 * Lists question-and-answer pairs in a RecyclerView, where tapping a question shows or hides its
 * answer. The adapter itself is the click listener for every row. Each row's question frame
 * carries a Pair tag holding the current visibility flag and the answer TextView; onBindViewHolder
 * sets this tag and onClick flips it. Keeping the state in the tag lets one shared listener act on
 * any row without looking up its position.
 */
package com.ixrolix.awax.adapter;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrolix.awax.R;
import com.ixrolix.awax.model.QAmodel;

import java.util.ArrayList;

public class QAListAdapter extends RecyclerView.Adapter<QAListAdapter.ViewHolder>
implements View.OnClickListener{

    private ArrayList<QAmodel> questionsList;

    public QAListAdapter(ArrayList<QAmodel> list){
        questionsList = list;
    }


    @Override
    public int getItemCount() {
        return questionsList.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout frameQuestion;
        private TextView textQuestion ;
        private TextView textAnswer ;


        public ViewHolder(View itemView) {
            super(itemView);

            frameQuestion = itemView.findViewById(R.id.frame_question);
            textQuestion  = itemView.findViewById(R.id.text_question) ;
            textAnswer = itemView.findViewById(R.id.text_answer);
        }
    }

    @Override
    public void onClick(View view) {
        // Pair is immutable, so a new Pair with the flipped flag is built and stored back as the
        // tag. A false flag makes the answer visible, and a true flag makes it gone.
        Pair<Boolean, TextView> answerVisible = (Pair<Boolean, TextView>)view.getTag();
        if(answerVisible.first){
            answerVisible = new Pair<>(false, answerVisible.second);
            answerVisible.second.setVisibility(View.GONE);
        }
        else{
            answerVisible = new Pair<>(true, answerVisible.second);
                answerVisible.second.setVisibility(View.VISIBLE);
        }

        view.setTag(answerVisible);

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_qa, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Every bind rewires the tag and the listener, because a recycled holder still carries the
        // previous row's answer view and state.
        QAmodel qa = questionsList.get(position);
        holder.textQuestion.setText(qa.title);
        holder.textAnswer.setText(qa.text);
        // Every bind resets the flag to false and hides the answer, so the first click after a
        // bind always shows it.
        holder.textAnswer.setVisibility(View.GONE);
        holder.frameQuestion.setTag(new Pair<Boolean, TextView>( false, holder.textAnswer));
        holder.frameQuestion.setOnClickListener(this);
    }

}
