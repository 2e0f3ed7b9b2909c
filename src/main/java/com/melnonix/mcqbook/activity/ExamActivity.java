/*
 * Runs a multiple-choice exam. On creation it reads its options from the launching intent and from
 * the shared Parameter and Cache singletons. A background task then fetches question pages as
 * JSON, may override those options from the response, and builds a ViewPager of PageFragments that
 * share one ResultCalculator and one ExaminationTimer. Selecting a page notifies its fragment and,
 * when auto-slide is on, schedules the next slide through a Handler-posted Runnable. Finishing
 * computes the result if it is not already done, calls clearEveryThing to cancel the timer and any
 * pending slide, and hands the figures to ResultActivity.
 */
package com.melnonix.mcqbook.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import com.melnonix.mcqbook.Constant;
import com.melnonix.mcqbook.R;
import com.melnonix.mcqbook.adapter.PageFragment;
import com.melnonix.mcqbook.adapter.PageScroller;
import com.melnonix.mcqbook.adapter.PageTransformer;
import com.melnonix.mcqbook.adapter.PagerAdapter;
import com.melnonix.mcqbook.model.Message;
import com.melnonix.mcqbook.model.Page;
import com.melnonix.mcqbook.model.Subject;
import com.melnonix.mcqbook.timer.ExaminationTimer;
import com.melnonix.mcqbook.util.Cache;
import com.melnonix.mcqbook.util.HttpServer;
import com.melnonix.mcqbook.util.HttpUrl;
import com.melnonix.mcqbook.util.Parameter;
import com.melnonix.mcqbook.util.ResultCalculator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ExamActivity extends MelnonixActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Posts pageSlider after each page's answering time; clearEveryThing sets it to null.
	 */
	private Handler handler = new Handler();
	ViewPager viewPager = null;
	public ResultCalculator resultCalculator;
	String examTitle = "";
	boolean autoSubmit = false;
	boolean isAutoSlide = false;
	public boolean isHintAnswer = false;
	int slidingDelay = 0;
	int positiveMark = Constant.MARK_POSITIVE_ANSWER;
	int negativeMark = Constant.MARK_NEGATIVE_ANSWER;
	public ExaminationTimer examinationTimer;
	/**
	 * Passed to every PageFragment as its answering time; stays 0 when no answering time is
	 * supplied.
	 */
	public int slidingDelayInMillisForOneQuestion = 0;
	/**
	 * Total exam time, given to the ExaminationTimer as its duration.
	 */
	int answeringTimeInMillisForAllQuestion = 0;
	boolean isExamWithTimer = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prepare(R.layout.activity_exam);
		// Only the first subject id names the exam; a server-sent examTitle can replace this
		// later.
		if (Parameter.instance.getSubjectIds().size() > 0) {
			Long sid = Parameter.instance.getSubjectIds().get(0);
			Subject subject = Cache.instance.getSubject(sid);
			examTitle = getString(R.string.template_exam_title, subject.getName());
		}
		isAutoSlide = this.getIntent().getBooleanExtra("isAutoSlide", false);
		isHintAnswer = this.getIntent().getBooleanExtra("isHintAnswer", false);
		// The extra is in seconds per question; the default of 0 skips creating a timer here.
		int slidingDelayInSecondsForOneQuestion = this.getIntent().getIntExtra("answeringTime", 0);
		int questionQty = 0;
		if (Parameter.instance.getQty() != null) {
			questionQty = Parameter.instance.getQty();
		}
		if (slidingDelayInSecondsForOneQuestion > 0) {
			initExaminationTimer(slidingDelayInSecondsForOneQuestion, questionQty);
		}
		try {
			this.viewPager = (ViewPager) findViewById(R.id.viewPager);
			this.viewPager.addOnPageChangeListener(this);
			this.viewPager.setPageTransformer(true, new PageTransformer(3));
			// Replace the pager's private scroller to change the slide animation
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			mScroller.set(this.viewPager, new PageScroller(this.viewPager.getContext(), new AccelerateInterpolator()));
		} catch (Exception e) {
			// Ignored
		}
		// The load is asynchronous, so resultCalculator stays null until createPagerView runs;
		// onResume, onBackPressed and finishExam all allow for that.
		new QuestionFeeder().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs only after a result exists; removing the listener stops auto-slide scheduling and
		// fragment notifications during review.
		if (this.viewPager != null && resultCalculator != null && resultCalculator.isDone()) {
			this.viewPager.removeOnPageChangeListener(this);
			// Pages built before the result are built again, locked for review.
			this.viewPager.setAdapter(this.viewPager.getAdapter());
			this.viewPager.setCurrentItem(0);
		}
	}

	@Override
	public void onBackPressed() {
		// Once results are computed, back exits without asking for confirmation.
		if (this.resultCalculator != null && resultCalculator.isDone()) {
			clearEveryThing();
			super.onBackPressed();
			return;
		}
		new AlertDialog.Builder(this).setTitle("Really Exit?")
				.setMessage("Are you sure you want to exit?")
				.setNegativeButton(android.R.string.no, null)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						clearEveryThing();
						ExamActivity.super.onBackPressed();
					}
				}).create().show();

	}

	private void initExaminationTimer(int slidingDelayInSecondsForOneQuestion, int questionQty) {
		this.slidingDelayInMillisForOneQuestion = slidingDelayInSecondsForOneQuestion * 1000;
		// For example, 30 seconds × 20 questions × 1000 gives 600000 ms.
		this.answeringTimeInMillisForAllQuestion = slidingDelayInSecondsForOneQuestion * questionQty * 1000;
		this.examinationTimer = new ExaminationTimer(this, this.answeringTimeInMillisForAllQuestion, Constant.EXAMINATION_TIMER_INTERVAL);
	}

	private void createPagerView(List<Page> pageList) {
		try {
			TextView title = (TextView) findViewById(R.id.tvTitle);
			title.setText(this.examTitle);
			PagerAdapter pagerAdapter = new PagerAdapter(getSupportFragmentManager());
			// A new calculator collects every page's questions before any fragment is made, so
			// totals cover the whole exam, not just the pages viewed.
			this.resultCalculator = new ResultCalculator();
			for (Page page : pageList) {
				this.resultCalculator.addQuestions(page.getQuestionList());
			}
			int pageIndex = 0;
			for (Page page : pageList) {
				pageIndex++;
				PageFragment pageFragment = PageFragment.createInstance();
				pageFragment.setPage(page);
				pageFragment.setResultCalculator(resultCalculator);
				// All fragments get the same per-question delay and the same timer, which is null
				// when no answering time was set.
				pageFragment.setAnsweringTime(slidingDelayInMillisForOneQuestion);
				pageFragment.setExaminationTimer(this.examinationTimer);
				pageFragment.setHintAnswer(this.isHintAnswer);
				pagerAdapter.addFragment(pageFragment);
			}
			this.viewPager.setAdapter(pagerAdapter);
			this.viewPager.setCurrentItem(0);
			// Called directly so the first page schedules its slide and is notified, like pages
			// reached by swiping.
			onPageSelected(0);
		} catch (Exception e) {
			// Ignored
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Any pending slide is cancelled first, so only one is ever queued. The next one is posted
		// after the fragment's answering time (30000 ms for 30 seconds), and nothing is posted on
		// the last page, so sliding stops there.
		if (this.isAutoSlide) {
			handler.removeCallbacks(pageSlider);
			if (this.viewPager.getCurrentItem() + 1 < this.viewPager.getAdapter()
					.getCount()) {
				long slideTime = ((PageFragment) ((PagerAdapter) this.viewPager
						.getAdapter()).getItem(position)).getAnsweringTime();
				handler.postDelayed(pageSlider, slideTime);
			}
		}
		((PageFragment) ((PagerAdapter) this.viewPager.getAdapter()).getItem(position))
				.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Cancels the timer and pending slide, then drops both references. A second call does nothing
	 * more, because the null checks skip cleared fields.
	 */
	public void clearEveryThing() {
		if (this.examinationTimer != null) {
			examinationTimer.cancel();
		}

		if (handler != null && pageSlider != null) {
			handler.removeCallbacks(pageSlider);
		}
		this.examinationTimer = null;
		this.handler = null;
		this.pageSlider = null;
	}

	/**
	 * Moving one page fires onPageSelected, which posts this runnable again, chaining slides until
	 * the last page.
	 */
	private Runnable pageSlider = new Runnable() {
		public void run() {
			ExamActivity.this.viewPager.setCurrentItem(
					ExamActivity.this.viewPager.getCurrentItem() + 1, true);
		}
	};

	public void onMoveNext(View view) {
		if (this.viewPager != null) {
			// ViewPager limits the index to its pages, so pressing this on the last page does not
			// move.
			this.viewPager.setCurrentItem(this.viewPager.getCurrentItem() + 1, true);
		}
	}

	public void onMovePrevious(View view) {
		if (this.viewPager != null) {
			// On the first page, the index -1 leaves the pager where it is.
			this.viewPager.setCurrentItem(this.viewPager.getCurrentItem() - 1, true);
		}
	}

	public void onFinishExam(View view) {
		new AlertDialog.Builder(this).setTitle("Really Finish?")
				.setMessage("Are you sure you want to finish?")
				.setNegativeButton(android.R.string.no, null)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						finishExam();
					}
				}).create().show();
	}

	/**
	 * Without a calculator, or with zero questions, the activity just closes. Otherwise it fills a
	 * result intent.
	 */
	public void finishExam() {
		if (this.resultCalculator == null) {
			finish();
		} else if (this.resultCalculator.getTotalQuestionCount() == 0) {
			finish();
		} else {
			// The guard keeps an already computed result, so a repeated finish does not
			// recalculate.
			if(!resultCalculator.isDone()) {
				// Elapsed time comes from the timer, or is 0 for an exam without one.
				this.resultCalculator.calculate(this.examinationTimer != null ? this.examinationTimer.getMillisTakenForExam() : 0, this.positiveMark, this.negativeMark);
			}
			clearEveryThing();
			Intent intent = new Intent(this, ResultActivity.class);
			intent.putExtra("autoSubmit", this.autoSubmit);
			intent.putExtra("totalQuestionCount", this.resultCalculator.getTotalQuestionCount());
			intent.putExtra("totalMarks", this.resultCalculator.getTotalMarks());
			intent.putExtra("correctAnswerCount", this.resultCalculator.getCorrectAnswerCount());
			intent.putExtra("incorrectAnswerCount", this.resultCalculator.getIncorrectAnswerCount());
			intent.putExtra("notAttend", this.resultCalculator.getNotAttend());
			intent.putExtra("score", this.resultCalculator.getScore());
			intent.putExtra("millisTakenForExam", this.resultCalculator.getMillisTakenForExam());
			intent.putExtra("millisTakenParQuestion", this.resultCalculator.getMillisTakenParQuestion());
			startActivity(intent);
		}
	}

	/**
	 * Shows a progress dialog, requests the questions off the UI thread, then parses them and
	 * builds the pager on the UI thread.
	 */
	private class QuestionFeeder extends AsyncTask<String, Void, String> {

		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			this.progressDialog = ProgressDialog.show(ExamActivity.this, "",
					"Collecting questions...");
		}

		@Override
		protected String doInBackground(String... args) {
			String json = "";
			try {
				HashMap<String, String> params = Parameter.instance.getParams();
				json = HttpServer.request(HttpUrl.getQuestionUrl(), params);
			} catch (Exception ex) {
				// On failure, json stays empty, so onPostExecute only dismisses the dialog.
				alert(HttpServer.translateErrorMessage(ex.getMessage()));
			}
			return json;
		}

		@Override
		protected void onPostExecute(String json) {
			progressDialog.dismiss();
			// An empty body means the request failed; no pages are built.
			if (json.length() == 0) {
				return;
			}
			List<Page> pageList = new ArrayList<Page>();
			try {
				JSONObject jObject = new JSONObject(json);
				Message message = new Message(jObject);
				// A server error is shown and the exam stays empty.
				if (message.type == Message.ERROR) {
					alert(message.text);
					return;
				}
				JSONArray jArray = jObject.getJSONArray("pages");
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jo = jArray.getJSONObject(i);
					Page page = new Page(jo);
					pageList.add(page);
				}
				// Each optional key overrides the value from onCreate or the field default; absent
				// keys keep those values.
				if (jObject.has("examTitle")) {
					ExamActivity.this.examTitle = getString(R.string.template_exam_title, jObject.getString("examTitle"));
				}
				if (jObject.has("autoSubmit")) {
					ExamActivity.this.autoSubmit = jObject.getBoolean("autoSubmit");
				}
				if (jObject.has("isAutoSlide")) {
					ExamActivity.this.isAutoSlide = jObject.getBoolean("isAutoSlide");
				}
				if (jObject.has("slidingDelay")) {
					ExamActivity.this.slidingDelay = jObject.getInt("slidingDelay");
				}
				if (jObject.has("positiveMark")) {
					ExamActivity.this.positiveMark = jObject.getInt("positiveMark");
				}
				if (jObject.has("negativeMark")) {
					ExamActivity.this.negativeMark = jObject.getInt("negativeMark");
				}

				// A timer is built only when both keys are present. slidingDelay counts as seconds
				// per question over the parsed questions, so 3 pages of 10 questions at 20 seconds
				// give 600000 ms.
				if (jObject.has("isAutoSlide") && jObject.has("slidingDelay")) {
					int questionCount = 0;
					for (Page p : pageList) {
						questionCount += p.getQuestionList().size();
					}
					initExaminationTimer(ExamActivity.this.slidingDelay, questionCount);
				}
				createPagerView(pageList);
			} catch (Exception e) {
				// Any parse failure shows the exception message and leaves the pager without an
				// adapter.
				alert(e.getMessage());
				return;
			}
		}
	}
}
