/*
 * Queues words and pauses and feeds them one at a time to Android's TextToSpeech engine, while
 * keeping a caption of the last spoken text for drawing. setup creates the engine and the queue
 * once; onInit sets the language from the default locale and marks the speaker ready, after which
 * speak can reach the engine. step, called repeatedly, pops the next item only when the engine is
 * idle or speech is off and any pause or caption time has run out. draw reveals the caption one
 * character per call and clears it when it expires; kill drops the engine so setup can build a new
 * one.
 */
package com.ixsavio.operationlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.ixsavio.utils.Chrono;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Speaker{
	
	private static TextToSpeech tts = null;
	/**
	 * Caption of the last speak call, kept even when nothing is voiced; drawing_text is the prefix
	 * of it revealed so far.
	 */
	static String current_text = "";
	static String drawing_text = "";
	static double ct_time = -1;
	/**
	 * How long a caption stays after speech ends, in Chrono time units; step sets it per word to
	 * max(2, length × 0.15), so a 20-character word gives 3.
	 */
	static double text_life_duration = 2;
	/**
	 * Set by onInit and cleared by kill or by an engine error in lowLevelIsSpeaking; speak voices
	 * nothing while it is false.
	 */
	static boolean ready = false;
	
	public enum SpeakMode{
		Quick,
		Normal
	}
	
	
	public static class Item{}
	
	public static class Pause extends Item{
		float time;
		public Pause(float _time){
			time = _time;
		}
	}
	
	public static class Word extends Item{
		String word;
		public Word(String _word){
			word = _word;
		}
	}
	
	/**
	 * Both clear and add do nothing before setup, since the queue is created there.
	 */
	public static void clear(){
		if (items != null)
			items.clear();
	}
	
	public static void add(Item it){
		if (items != null)
			items.add(it);
	}
	
	/**
	 * Underscores become spaces, so "deux_fois" is queued as "deux fois".
	 */
	public static void push_word(String w){
		w = w.replace('_',' ');
		add(new Word(w));
	}
	
	/**
	 * A missing engine counts as silent; an exception from the engine also clears ready, which
	 * blocks speak until onInit runs again.
	 */
	public static boolean lowLevelIsSpeaking(){
		boolean is_speacking = false;
		
		try{
			if(tts!=null)
				is_speacking = tts.isSpeaking();
		}catch(Exception e){
			ready = false;
		}
		return is_speacking;
	}
	
	static public void add_pause(float t){
		add(new Pause(t));
	}
	
	/**
	 * Length of the running pause, compared with the "speaker_pause" chrono; -1 means no pause is
	 * running.
	 */
	public static float wait_time = -1;
	public static void step(){
		if (!Params.speaker || !lowLevelIsSpeaking()){
			if (wait_time > 0){
				double elaps = Chrono.get("speaker_pause").elapsed();
				if (elaps < wait_time)
					return;
				else
					wait_time = -1;
			}
			
			if (items != null){
				if (items.size() == 0)
					return;
				// With speech off, the next item is held back until the previous caption has been
				// shown for its life duration.
				if (!Params.speaker &&
					Chrono.current_time() - ct_time < text_life_duration)
					return;
				{
					// The head item is removed before it is handled, so each item is dispatched
					// once; a Pause only starts its timer and voices nothing.
					Item it = items.get(0);
					items.remove(0);
					if (it instanceof Word){
						speak(((Word)it).word);
						text_life_duration = Math.max(2, ((Word)it).word.length() * 0.15);
					}
					else if (it instanceof Pause){
						Chrono.get("speaker_pause").reset();
						wait_time = ((Pause)it).time;
					}
				} 
			}
		}
	}
	
	/**
	 * Does nothing while an engine exists; otherwise it replaces the queue, dropping queued items,
	 * and ready stays false until the asynchronous onInit callback arrives.
	 */
	public static void setup(Context context) {
		if (tts == null) {
			ready = false;
			items = new ArrayList<>();
			tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
				@Override
				public void onInit(int status) {
					Speaker.onInit(status);
				}
			}
			);
			if(tts == null){
				Log.d("Speaker", "fail to launch initialisation");
			}
			else{
				Log.d("Speaker", "initialisation of engine launched");
			}
		}
	}
	
	public static ArrayList<Item> items;
	/**
	 * Returns spellings for the engine: numbers ending in 1 give digits when masculin is true and
	 * feminine words otherwise, while 8, 10, 20 and the x8 tens give clipped forms when liaison is
	 * true; all other numbers give digits. For example (21, false, false) gives "vinté une" and
	 * (8, true, true) gives "hui".
	 */
	static public String speak_number(int n,boolean masculin,boolean liaison){
		switch(n){
			case(1):
				if(masculin)
					return Integer.toString(n);
				else
					return "une";
				
			case(8):
				if(liaison)
					return "hui";
				else
					return "huit";
				
			case(10):
				if(liaison)
					return "di";
				else
					return "diss";	
				
			case(20):
				if(liaison)
					return "vin";
				else
					return "vinte";
				
				
			case(21):
				if(masculin)
					return Integer.toString(n);
				else
					return "vinté une";
					
			case(28):
				if(liaison)
					return "vintui";
				else
					return"vintuite";
				
			case(31):
				if(masculin)
					return Integer.toString(n);
				else
					return "trente et une";
				
			case(38):
				if(liaison)
					return "trentui";
				else
					return "trentuite";
				
			case(41):
				if(masculin)
					return Integer.toString(n);
				else
					return "quarante et une";
				
			case(48):
				if(liaison)					
					return "quarantui";
				else
					return "quarantuite";
				
			case(51):
				if(masculin)
					return Integer.toString(n);
				else
					return "cinquante et une";
				
			case(58):
				if(liaison)
					return "cinquantui";
				else
					return "cinquantuite";
				
			default:
				return Integer.toString(n);
		}
	}
	/**
	 * The word minute is added only when seconds follow: (1, 30, 0) gives "une heure 30", while
	 * (8, 5, 10) gives "huit heure 5 minute et diss seconde".
	 */
	static public String sentence_of_day_date(int h,int m,int s){
		String r = "";
		r += String.format("%s heure",speak_number(h,false, false));
		if(m != 0){
			if(s == 0){
				r += String.format(" %s",speak_number(m, false,false));
			}
			else{
				r += String.format(" %s minute",speak_number(m, false,false));
			}
		}
		if(s != 0){
			r += String.format(" et %s seconde",speak_number(s, false,false));
		}
		return r;
	}
	
	static public boolean isSpeaking(){
		return Params.speaker && tts != null && (items.size()>0 || lowLevelIsSpeaking());
	}

	/**
	 * Only with english_style, and only for these four exact sentences; any other text, null
	 * included, is returned unchanged.
	 */
	public static String filter(String msg){
		if(msg != null){
			if(Params.english_style){
				if(msg.equals("1 times.")){
					msg = "just 1 time.";
				}else{
					if(msg.equals("0 times.")){
						msg = "just zero time.";
					}else{
						if(msg.equals("There is 1 times.")){
							msg = "There is one time.";
						}else{
							if(msg.equals("There is 0 times.")){
								msg = "There is zero time.";
							}
						}
					}
				}
			}
		}
		return msg;
	}
	public static void speak(String msg){
		speak(filter(msg),SpeakMode.Normal,true);
	}
	/**
	 * With speech on this needs an empty queue and a silent engine; with speech off it also needs
	 * draw to have cleared the caption.
	 */
	public static boolean is_ready(){
		return !isSpeaking() && 
				(Params.speaker || 
						(items.size() == 0 && 
							(current_text.length() == 0)
						)
				)
				;
	}
	/**
	 * QUEUE_FLUSH cuts off any utterance in progress, so a priority call interrupts, while a
	 * non-priority call is dropped when the engine is busy. Quick mode speaks slower (rate 0.8)
	 * and higher (pitch 1.5); engine exceptions are ignored.
	 */
	public static void speak(String msg,SpeakMode mode,boolean priority){
		Speaker.current_text = msg;
		Speaker.drawing_text = "";
		Speaker.ct_time = Chrono.current_time();
		if(ready && ( 
				Params.speaker &&
				tts != null && 
				GenericOperationView.the_view != null)){
				if(priority || !lowLevelIsSpeaking()){
					try{
						if(mode == SpeakMode.Quick){
							tts.setSpeechRate((float) 0.8);
							tts.setPitch((float) 1.5);
						}
						if(mode == SpeakMode.Normal){
							tts.setSpeechRate((float) 1.0);
							tts.setPitch((float) 1.0);
						}
						Log.i("Speaker",msg);
						tts.speak(msg, TextToSpeech.QUEUE_FLUSH, null);
					}catch(Exception e){
						
					}
				}
		}
	}
	
	public static void onInit(int status) {
		if(tts != null){
			if (status == TextToSpeech.SUCCESS) {
			    boolean langAvailable = true;
			    int result = 0;
			    try{
			        result = tts.setLanguage(Locale.getDefault());
			        String the_lang=Locale.getDefault().getLanguage();
			        Pattern p_fr = Pattern.compile("fr.*");
			        Matcher m_fr = p_fr.matcher(the_lang);
			        Pattern p_po = Pattern.compile("pt.*");
			        Matcher m_po = p_po.matcher(the_lang);
			        Pattern p_jp = Pattern.compile("ja.*");
			        Matcher m_jp = p_jp.matcher(the_lang);
			        if(m_jp.matches())
			        	Params.japanese = true;
			        
			        // For a French or Portuguese locale, english_style takes the current japanese
			        // flag.
			        if(m_fr.matches()||m_po.matches())
			       			Params.english_style = Params.japanese;
			        
			        	Log.i("Speaker", "language "+Locale.getDefault().getLanguage());
			    }catch(Exception e){
			        langAvailable = false;
			    }
			    
			    if(!langAvailable || result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
			    	if (GenericOperationView.the_view != null)
			    		GenericOperationView.the_view.show_dialog(
			    			GenericOperationView.the_view.getText(R.string.Alert),
			    			GenericOperationView.the_view.getText(R.string.lang_missing)+" ["+Locale.getDefault().getLanguage()+"]");
			    }
			    Log.d("Speaker","engine initialisation done");
			} 
			else {
				Log.d("Speaker","engine initialisation failed");
			}
			// Set whether or not initialisation succeeded, but only while an engine exists, so a
			// callback arriving after kill has no effect.
			ready = true;
		}
    }
	
	public static void kill() {
		if(tts != null){
			try{
				tts.stop();
				tts.shutdown();
			}catch(Exception e){
				
			}
			ready = false;
		}
		Log.d("Speaker","Killed");
		// Clearing the reference lets the next setup build a fresh engine and queue.
		tts = null;
	}
	
	/**
	 * Works only on the operation scene. Once speech is off or idle and the life duration has
	 * passed since the last speak, the caption is cleared; otherwise each call reveals one more
	 * character, so "Bonjour" takes seven calls to show fully, drawn in the top strip from row 0
	 * to 0.8.
	 */
	public static void draw(Canvas canvas){
		if(GenericOperationView.the_view.scene ==
				GenericOperationView.the_view.scene_operation){
			if(!Params.speaker ||
					!lowLevelIsSpeaking()){
				if(Chrono.current_time() - Speaker.ct_time > Speaker.text_life_duration){
					Speaker.current_text = "";
				}
			}
			if(Speaker.current_text.length() == 0){
				Speaker.drawing_text = "";
			}
			else{
				if(Speaker.drawing_text.length() < Speaker.current_text.length()){
					Speaker.drawing_text = Speaker.current_text.substring(0,
							Speaker.drawing_text.length()+1);
				}
			}
			{
				if(Speaker.drawing_text.length() > 0){
					Rect f = GenericOperationView.the_view.canvas_util.frame_of_grid(
							1,
							0,
							Params.col_nb - 1, 0.8f);
					GenericOperationView.the_view.canvas_util.draw_text(Speaker.current_text, Speaker.drawing_text.length(), f,false);
				}
			}
		}
	}

}
