/*
 * Runs a timed multiple-choice exam. A background task fetches pages of questions from the server,
 * then createPagerView builds one fragment per page in a ViewPager, a ResultCalculator over all
 * questions, and a countdown over the whole exam time. Page selection drives optional auto-advance
 * through a Handler. The countdown either records the time left for the result or, at zero,
 * submits the exam through finishExam, which computes marks once and opens ResultActivity with
 * them. Across a configuration change the whole activity is retained and its state copied into the
 * new instance, which restarts the countdown from the time left; once the result exists the pages
 * stay for review.
 */
package com.melnonix.mcqbook.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnonix.mcqbook.Constant;
import com.melnonix.mcqbook.R;
import com.melnonix.mcqbook.adapter.ExaminationPageFragment;
import com.melnonix.mcqbook.adapter.ExaminationPagerAdapter;
import com.melnonix.mcqbook.adapter.PageScroller;
import com.melnonix.mcqbook.adapter.PageTransformer;
import com.melnonix.mcqbook.model.Message;
import com.melnonix.mcqbook.model.Page;
import com.melnonix.mcqbook.model.Subject;
import com.melnonix.mcqbook.util.Cache;
import com.melnonix.mcqbook.util.HttpServer;
import com.melnonix.mcqbook.util.HttpUrl;
import com.melnonix.mcqbook.util.Parameter;
import com.melnonix.mcqbook.util.ResultCalculator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExaminationActivity extends MelnonixActivity implements ViewPager.OnPageChangeListener {
	
	protected ViewPager viewPager = null;
	protected ExaminationPagerAdapter adapter = null;
	/**
	 * Posts the auto-advance task; it is created on the thread that builds the activity, so
	 * handlerTask runs on the UI thread.
	 */
	protected Handler handler = new Handler();
	
	/**
	 * Both start from intent extras; the server reply may override isAutoSlide.
	 */
	protected boolean isAutoSlide = false;
	protected boolean isHintAnswer = false;
	
	/**
	 * questionQty counts the questions actually received and sets the exam length;
	 * paramQuestionQty is only the amount requested.
	 */
	protected int questionQty = 0;
	protected int paramQuestionQty = 0;
	/**
	 * Seconds allowed per question; the server's slidingDelay replaces the intent value when
	 * present.
	 */
	protected int slidingDelayInSeconds = 0;
	protected int slidingDelayInMillis = 0;
	
	/**
	 * Passed to ResultCalculator.calculate; the server reply may replace these defaults.
	 */
	protected int positiveMark = Constant.MARK_POSITIVE_ANSWER;
	protected int negativeMark = Constant.MARK_NEGATIVE_ANSWER;
	
	protected String examTitle = "";
	/**
	 * Read from the server reply and only forwarded to ResultActivity.
	 */
	protected boolean autoSubmit = false;
	
	/**
	 * Kept current by onPageSelected so a recreated instance can reopen the same page.
	 */
	protected int currentPageIndex = 0;
	protected List<Page> pages = new ArrayList<Page>();
	
	protected ExaminationCountDownTimer examinationCountDownTimer;
	/**
	 * Time still left, written on every tick; a recreated instance restarts its countdown from it,
	 * and finishExam subtracts it from the exam time.
	 */
	protected long countDownTimeInMillis = 0;
	protected ResultCalculator resultCalculator;
	
	/**
	 * Read from resources in every onCreate, retained or not, and exposed through getters together
	 * with characterMap.
	 */
	protected int questionSlSequenceType = 0;
	protected int questionSlSequenceFormat = 0;
	protected JSONObject characterMap;
	
	/**
	 * Advances one page; the resulting onPageSelected schedules the next advance, so the task
	 * chains itself page by page. Removing its own callbacks first drops any duplicate post.
	 */
	private final Runnable handlerTask = new Runnable() {
		public void run() {
			handler.removeCallbacks(handlerTask);
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
		}
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        prepare(R.layout.activity_exam);
        
        try {
            // The title comes from the first chosen subject; the server reply can replace it
            // before the pager is built.
            if(Parameter.instance.getSubjectIds().size() > 0) {
        		Long sid = Parameter.instance.getSubjectIds().get(0);
        		Subject subject = Cache.instance.getSubject(sid);
        		examTitle = getString(R.string.template_exam_title, subject.getName());

				((TextView) findViewById(R.id.tvTitle)).setText(examTitle);
        	}
	        
            questionSlSequenceType = getResources().getInteger(R.integer.cnf_question_sl_sequence_type);
            questionSlSequenceFormat = getResources().getInteger(R.integer.cnf_question_sl_sequence_format);
        	
	        // prepare character map
	        characterMap = new JSONObject(getResources().getString(R.string.map_character));
	        
			viewPager = (ViewPager)findViewById(R.id.viewPager);
			viewPager.addOnPageChangeListener(this);
			viewPager.setPageTransformer(true, new PageTransformer(3));
			
			// replace the pager's scroller with a custom one
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            PageScroller scroller = new PageScroller(viewPager.getContext(), new AccelerateInterpolator());
            mScroller.set(viewPager, scroller);
			
	        
	        // A fresh exam reads its options from the intent and loads questions asynchronously;
	        // createPagerView runs only once they arrive.
	        if(savedInstanceState == null) {
	        	isAutoSlide = getIntent().getBooleanExtra("isAutoSlide", false);
	        	isHintAnswer = getIntent().getBooleanExtra("isHintAnswer", false);
	        	paramQuestionQty = getIntent().getIntExtra("questionQty", Constant.DEFAULT_QUESTION_QUANTITY);
	        	slidingDelayInSeconds = getIntent().getIntExtra("answeringTime", 0);
	        	
				new QuestionFeeder().execute();
	        } else {
	        	// On a configuration change the old instance itself was retained, and its state is
	        	// copied here. Its countdown is not reused: the old instance's onDestroy cancels
	        	// it, and createPagerView starts a new one from the last ticked remaining time.
	        	ExaminationActivity outExaminationActivity = (ExaminationActivity) getLastCustomNonConfigurationInstance();
	        	// After the process was killed nothing is retained to rebuild the exam from.
	        	if(outExaminationActivity == null) {
	        		finish();
	        		return;
	        	}
	        	pages = outExaminationActivity.getPages();
	        	isAutoSlide = outExaminationActivity.isAutoSlide();
	        	isHintAnswer = outExaminationActivity.isHintAnswer();
	        	questionQty = outExaminationActivity.getQuestionQty();
	        	slidingDelayInSeconds = outExaminationActivity.getSlidingDelayInSeconds();
	        	countDownTimeInMillis = outExaminationActivity.getCountDownTimeInMillis();
	        	currentPageIndex = outExaminationActivity.getCurrentPageIndex();
	        	positiveMark = outExaminationActivity.positiveMark;
	        	negativeMark = outExaminationActivity.negativeMark;
	        	autoSubmit = outExaminationActivity.autoSubmit;
	        	examTitle = outExaminationActivity.examTitle;
	        	
	        	// Reusing the same calculator keeps its state, including whether the result is
	        	// already done.
	        	resultCalculator = outExaminationActivity.getResultCalculator();
	        	
	        	createPagerView();
	        }
	    } catch(Exception e) {
	    	// Any failure in this block, from JSON parsing to the reflective field access, ends in
	    	// an alert instead of a crash, and the remaining steps are skipped.
	    	alert(e.getMessage());
	    }
    }
    
	@Override
	public void onStart() {
	    super.onStart();
	}
    
    @Override
    public void onResume() {
    	super.onResume();
    	
        // finishExam keeps this activity alive, so coming back from ResultActivity lands here with
        // the result done. The listener is then dropped, which stops auto-advance and per-page
        // callbacks, and the pager returns to the first page.
        if(viewPager != null && resultCalculator !=null && resultCalculator.isDone()) {
        	viewPager.removeOnPageChangeListener(this);
        	// Pages built before the result are built again, locked for review.
        	viewPager.setAdapter(viewPager.getAdapter());
        	viewPager.setCurrentItem(0);
        }
    }
    
	@Override
    public void onPause() {        
        super.onPause();
    }

	@Override
	public void onStop() {
	    super.onStop();
	}

	@Override
	public void onDestroy() {
		clearEveryThing();
	    super.onDestroy();
	}

	@Override
	public void onRestart() {
	    super.onRestart();
	}
	
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
	    // The retained object is this activity; a pending auto-advance is removed so it never
	    // moves the old pager.
	    handler.removeCallbacks(handlerTask);
		return this;
	}
	
	@Override
	public void onBackPressed() {
		// Stopping the countdown first keeps its onFinish from submitting the exam after leaving.
		clearEveryThing();
	    finish();
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		 
	}
	
	@Override
	 public void onPageScrollStateChanged(int state) {
		 
	}
	 
	@Override
	public void onPageSelected(int position) {
		currentPageIndex = position;
		// An advance queued for the page before is dropped, so this page gets its whole time.
		handler.removeCallbacks(handlerTask);
		
		// A fragment that is not created yet comes back null; then no advance is scheduled and no
		// fragment is notified.
		ExaminationPageFragment epFragment = (ExaminationPageFragment)((ExaminationPagerAdapter)viewPager.getAdapter()).getCreatedFragment(position);
		if(epFragment != null) {
			
			// No advance is scheduled from the last page. With 5 pages, index 3 posts one (4 < 5)
			// but index 4 does not (5 < 5 is false). The delay is the fragment's own answering
			// time.
			if(canAutoSlide() && viewPager.getCurrentItem()+1 < viewPager.getAdapter().getCount()) {
		    	long slideTime = epFragment.getAnsweringTime();
		    	handler.postDelayed(handlerTask, slideTime);
		    }
			
			epFragment.onPageSelected(position);
		}
	}
    
    public void onMoveNext(View view) {
    	// ViewPager clamps the index, so next on the last page or previous on the first changes
    	// nothing.
    	viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
    }
    
    public void onMovePrevious(View view) {
    	viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
    }
    
    public void onFinishExam(View view) {
    	// Once the result exists there is nothing to confirm; finishExam only reopens the result.
    	if(resultCalculator !=null && resultCalculator.isDone()) {
    		finishExam();
    		return;
    	}
    	
		new AlertDialog.Builder(ExaminationActivity.this).setTitle("Really Finish?")
		.setMessage("Are you sure you want to finish?")
		.setNegativeButton(android.R.string.no, null)
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface arg0, int arg1) {
				finishExam();
			}
		}).create().show();
	}
    
    
    

	public List<Page> getPages() {
		return pages;
	}

	public int getQuestionQty() {
		return questionQty;
	}

	public int getSlidingDelayInSeconds() {
		return slidingDelayInSeconds;
	}
	
	public boolean isAutoSlide() {
		return isAutoSlide;
	}
	
	public boolean isHintAnswer() {
		return isHintAnswer;
	}

	public int getCurrentPageIndex() {
		return currentPageIndex;
	}
	
	public ExaminationCountDownTimer getExaminationCountDownTimer() {
		return examinationCountDownTimer;
	}
	
	public long getCountDownTimeInMillis() {
		return countDownTimeInMillis;
	}
	
	public ResultCalculator getResultCalculator() {
        return resultCalculator;
    }
	
	public int getQuestionSlSequenceType() {
		return questionSlSequenceType;
	}

	public int getQuestionSlSequenceFormat() {
		return questionSlSequenceFormat;
	}

	
	public JSONObject getCharacterMap() {
		return characterMap;
	}




	/*
	 * Class private methods
	 */
	private boolean canAutoSlide() {
		// No auto-advance before the calculator exists or after the result is computed, so
		// browsing in review stays manual.
		return (isAutoSlide && resultCalculator != null && !resultCalculator.isDone());
	}
	
	/**
	 * The whole exam time: the answering seconds per question times the questions.
	 */
	private long getExamTimeInMillis() {
		// Example: 30 seconds per question and 20 questions give 30 × 20 = 600, times 1000L =
		// 600000 ms. The first product is int arithmetic; only the last factor widens to long.
		return slidingDelayInSeconds * questionQty * 1000L;
	}
	
	
	private void createPagerView() {
		((TextView)findViewById(R.id.tvTitle)).setText(examTitle);
		
		// A null savedInstanceState means a fresh exam. Only then is a new calculator built over
		// every page's questions; a recreated exam keeps the one copied in onCreate.
		if(savedInstanceState == null) {
			resultCalculator = new ResultCalculator();
			
			for(Page page : pages) {
				resultCalculator.addQuestions(page.getQuestionList());
			}
		}
		
		adapter = new ExaminationPagerAdapter(getSupportFragmentManager());
	    
	    // Page numbers given to fragments start at 1: the first page gets ++pageNo = 1.
	    int pageNo = 0;
	    for(Page page : pages) {
	    	adapter.addFragment(ExaminationPageFragment.createInstance(page, ++pageNo));
	    }
	    adapter.notifyDataSetChanged();
	    viewPager.setAdapter(adapter);
	    
	    if(savedInstanceState == null) {
	    	// The countdown covers the full exam time, so questionQty and slidingDelayInSeconds
	    	// must already hold the reply's values.
	    	countDownTimeInMillis = getExamTimeInMillis();
	    	examinationCountDownTimer = new ExaminationCountDownTimer(countDownTimeInMillis, Constant.EXAMINATION_TIMER_INTERVAL);
	        
	    	// Setting the adapter raises no page-selected event for the first page, so it is
	    	// called directly. resultCalculator is already set, so canAutoSlide can start
	    	// auto-advance.
	    	onPageSelected(currentPageIndex);
	    	
	        examinationCountDownTimer.start();
	    } else if(resultCalculator != null && !resultCalculator.isDone()) {
	    	// Starts from the remaining time, while the timer's own millisInFuture is still the
	    	// whole exam time. Progress and time taken therefore stay relative to the full exam.
	    	examinationCountDownTimer = new ExaminationCountDownTimer(countDownTimeInMillis, Constant.EXAMINATION_TIMER_INTERVAL);
	    	examinationCountDownTimer.start();
	    	
	    	viewPager.setCurrentItem(currentPageIndex, true);
	    	onPageSelected(currentPageIndex);
	    }
	}

	private void clearEveryThing() {
		// Stops both the queued advance and the countdown; the timer is still null if questions
		// never arrived.
		handler.removeCallbacks(handlerTask);
		if(examinationCountDownTimer != null) {
			examinationCountDownTimer.cancel();
		}
	}


	public void finishExam() {
		// With no calculator (questions never loaded) or no questions, the activity closes without
		// a result.
		if(resultCalculator == null) {
    		finish();
    	} else if(resultCalculator.getTotalQuestionCount() == 0) {
    		finish();
    	} else {
    		// The result is calculated only once; a later call from review reuses it. Example: a
    		// 600000 ms exam with 450000 ms left gives 150000 ms taken.
    		if(!resultCalculator.isDone()) {
    			// finalize result: the time taken is the whole countdown less the time left
				resultCalculator.calculate(getExamTimeInMillis() - getCountDownTimeInMillis(), positiveMark, negativeMark);
    		}
    		
			// Stops the countdown so its onFinish cannot submit a second time.
			clearEveryThing();
    		
    		Intent intent = new Intent(this, ResultActivity.class);
    		intent.putExtra("autoSubmit", autoSubmit);
    		intent.putExtra("totalQuestionCount", resultCalculator.getTotalQuestionCount());
    		intent.putExtra("totalMarks", resultCalculator.getTotalMarks());
    		intent.putExtra("correctAnswerCount", resultCalculator.getCorrectAnswerCount());
    		intent.putExtra("incorrectAnswerCount", resultCalculator.getIncorrectAnswerCount());
    		intent.putExtra("notAttend", resultCalculator.getNotAttend());
    		intent.putExtra("score", resultCalculator.getScore());
    		intent.putExtra("millisTakenForExam", resultCalculator.getMillisTakenForExam());
    		intent.putExtra("millisTakenParQuestion", resultCalculator.getMillisTakenParQuestion());
    		startActivity(intent);
    	}
	}


	/*
	 * Class core components
	 */
	private final class QuestionFeeder extends AsyncTask<String, Void, String> {
		private ProgressDialog progressDialog;
		
		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(ExaminationActivity.this, "", "Collecting questions...");
		}
		
		@Override
		protected String doInBackground(String... arg) {
			String json = "";
			
	        try {
	        	// The shared request parameters get the requested quantity added before the
	        	// request.
	        	HashMap<String, String> params = Parameter.instance.getParams();
	        	params.put("qty", Integer.toString(paramQuestionQty));
	        	
				json = HttpServer.request(HttpUrl.getQuestionUrl(), params);
			} catch (Exception ex) {
				// A failed request leaves json empty, and onPostExecute then does nothing.
				alert(HttpServer.translateErrorMessage(ex.getMessage()));
			}
			
			return json;
		}
		
		@Override
		protected void onPostExecute(String json) {
			progressDialog.dismiss();
			
			if(json.length() != 0) {
				// Reset, then summed over the received pages: pages with 3, 5 and 2 questions give
				// questionQty 10.
				questionQty = 0;
				
				try {
					JSONObject jObject = new JSONObject(json);
					Message message = new Message(jObject);
					
					// type 1 marks an error message
					if(message.type == Message.ERROR) {
						alert(message.text);
					} else {
						JSONArray jArray = jObject.getJSONArray("pages");
						
						for(int i=0; i<jArray.length(); i++) {
							JSONObject item = jArray.getJSONObject(i);
							
							Page page = new Page(item);
							pages.add(page);
							
							questionQty += page.getQuestionList().size();
						}
						
						// Optional reply fields override the intent values before createPagerView,
						// so slidingDelay here decides the exam time.
						if(jObject.has("examTitle")) {
				        	examTitle = getString(R.string.template_exam_title, jObject.getString("examTitle"));
				        }
						if(jObject.has("autoSubmit")) {
				        	autoSubmit = jObject.getBoolean("autoSubmit");
				        }
				        if(jObject.has("isAutoSlide")) {
				        	isAutoSlide = jObject.getBoolean("isAutoSlide");
				        }
				        if(jObject.has("slidingDelay")) {
				        	slidingDelayInSeconds = jObject.getInt("slidingDelay");
				        }
				        if(jObject.has("positiveMark")) {
				        	positiveMark = jObject.getInt("positiveMark");
				        }
				        if(jObject.has("negativeMark")) {
				        	negativeMark = jObject.getInt("negativeMark");
				        }
					
				        // Runs only for a non-error reply. An exception while parsing skips it and
				        // leaves the pager empty.
				        createPagerView();
					}
				} catch(Exception e) {
					alert(e.getMessage());
				}
			}
		}
	}
	
	/*
	 * Class auxiliary components
	 */
	public final class ExaminationCountDownTimer extends CountDownTimer {
		private ProgressBar progressBar;
		private TextView timeBar;
		/**
		 * millisInFuture is set to the whole exam time, not to the length given to super.
		 */
		private long millisInFuture, countDownInterval;
		/**
		 * Last remaining time seen, mirroring the activity's field of the same name.
		 */
		private long countDownTimeInMillis;
		/**
		 * Whole exam time less the time left at the last tick.
		 */
		private long millisTakenForExam;
		
		public ExaminationCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			// The whole exam time, also when a recreated exam counts down only the time left.
			this.millisInFuture = getExamTimeInMillis();
			this.countDownInterval = countDownInterval;
		}
		
		/**
		 * Binds the views used for display; progress from a previously bound bar is copied to the
		 * new one so it keeps the current level.
		 */
		public void setCountDownTime(ProgressBar progressBar, TextView timeBar) {
			if(this.progressBar != null) {
				progressBar.setProgress(this.progressBar.getProgress());
			}
			
			this.progressBar = progressBar;
			this.timeBar = timeBar;
		}
		
		@Override
		public void onTick(long millisUntilFinished) {
			// Both copies are updated; the activity's copy is retained across recreation and read
			// by finishExam.
			ExaminationActivity.this.countDownTimeInMillis = millisUntilFinished;
			countDownTimeInMillis = millisUntilFinished;
			if(timeBar != null) {
				// Example: 3725000 ms shows 1 hour, 62 − 60 = 2 minutes and 3725 − 3720 = 5
				// seconds.
				timeBar.setText(String.format(Constant.FORMAT_TIME_HMS,
					    TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
					    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - 
					    TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
					    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - 
					    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
			}
			
			// Percent of the whole exam elapsed; the bar shows what remains. Example: a 600000 ms
			// exam with 450000 ms left gives 25, so the bar shows 75.
			int progress = (int) ((double)(millisInFuture - millisUntilFinished) / millisInFuture * 100);
			if(progressBar != null) {
				progressBar.setProgress(100 - progress);
			}
			
			millisTakenForExam = millisInFuture - millisUntilFinished;
		}

		@Override
		public void onFinish() {
			if(progressBar != null) {
				progressBar.setProgress(0);
			}
			if(timeBar != null) {
				timeBar.setText("");
			}
			
			progressBar = null;
			timeBar = null;
			
			cancel();
			
			// Running out of time submits the exam without the confirmation dialog.
			finishExam();
		}
		
		public long getCountDownTimeInMillis() {
			return countDownTimeInMillis;
		}
	}
}
