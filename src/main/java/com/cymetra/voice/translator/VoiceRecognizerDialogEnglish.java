/*
 * Runs a speech-input dialog for EnglishActivity. It starts listening in the language given by
 * lang as soon as its view is built, and shows partial hypotheses in displayTV. On a final result
 * it hands the first match to the owner through spokenTextA or spokenTextB, chosen by type, and
 * closes. The fragment is its own RecognitionListener, so recognizer callbacks drive the UI state
 * methods: errors show a retry or no-internet prompt, and a microphone tap replaces the recognizer
 * with a new one. lang, type, langname and billing survive recreation through the saved-state
 * bundle.
 */
package com.cymetra.voice.translator;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Each recognizer created in setStart reports to this instance, and those callbacks read the view
 * fields that onCreateView fills.
 */
public class VoiceRecognizerDialogEnglish extends DialogFragment implements RecognitionListener {
    private Context context;
    TextView btnOK, stateTV;
    EnglishActivity signal;
    private SpeechRecognizer mSpeechRecognizer;
    private Intent mSpeechRecognizerIntent;
    TextView displayTV, voice, voiceSpeak;
    ImageView loadingImg, imgClose;
    ImageView micImage;
    /**
     * type picks the owner callback: "A" routes text to spokenTextA and anything else to
     * spokenTextB. langname only feeds the label shown above the microphone.
     */
    private String type, langname;
    private String lang;
    private Boolean billing;

    /**
     * Used when the system rebuilds the dialog, after a rotation for example: onCreateView then
     * takes the owner from the new activity and the other fields from the saved state.
     */
    public VoiceRecognizerDialogEnglish() {
    }

    /**
     * Only stores the owner, language and flags. Nothing reads them until onCreateView, which
     * reloads them from saved state when the system recreates the dialog.
     */
    public VoiceRecognizerDialogEnglish(Context context, EnglishActivity signal, String lang,
                                        String type, String langname, Boolean billing) {
        this.context = context;
        this.signal = signal;
        this.lang = lang;
        this.type = type;
        this.langname = langname;
        this.billing = billing;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // A non-null bundle means the dialog was rebuilt through the no-argument constructor, so
        // these fields are empty and must be restored here. The owner is the hosting activity,
        // cast to EnglishActivity.
        if (savedInstanceState != null) {
            context = getActivity();
            signal = (EnglishActivity) getActivity();
            lang = savedInstanceState.getString("lang");
            type = savedInstanceState.getString("type");
            langname = savedInstanceState.getString("langname");
            billing = savedInstanceState.getBoolean("billing");
        }
        View dialogView = inflater.inflate(R.layout.activity_voice, container, false);
        imgClose = dialogView.findViewById(R.id.imgClose);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btnOK = dialogView.findViewById(R.id.btnOK);
        micImage = dialogView.findViewById(R.id.btnSpeak);
        loadingImg = dialogView.findViewById(R.id.imgLoading);
        voice = dialogView.findViewById(R.id.voice);
        voiceSpeak = dialogView.findViewById(R.id.voiceSpeak);
        // With langname "French", for example, the label is the string_txt_speak text, a space,
        // then French.
        voiceSpeak.setText(getResources().getString(R.string.string_txt_speak)+" "+langname);
        // Defaults to the B label. Only a type of exactly "A" switches it, and a null type keeps
        // B.
        voice.setText("VOICE B");
        if (type!=null) {
            if (type.equals("A")) {
                voice.setText("VOICE A");
            }
        }
        stateTV = dialogView.findViewById(R.id.stateTV);
        displayTV = dialogView.findViewById(R.id.displayTV);
        // Plays the loading animation while the recognizer listens; the error states later replace
        // it with a still image.
        Glide.with(context).load(R.raw.loading).into(loadingImg);
        // Listening starts here, so micImage and displayTV must already be found. setStart
        // attaches the mic listener, and the recognizer callbacks write to displayTV.
        setStart();
        LinearLayout linBilling=dialogView.findViewById(R.id.linBilling);
        // When billing is true the row that opens BillingActivity is hidden.
        if (billing==true){
            linBilling.setVisibility(View.GONE);
        }
        linBilling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(context, BillingActivity.class);
                // Launched from the fragment, so the result for RC_HANDLE_PREMIUM comes back to this
                // fragment.
                startActivityForResult(myIntent, EnglishActivity.RC_HANDLE_PREMIUM);
            }
        });
        // Sends whatever displayTV holds at that moment, a partial hypothesis or the prompt text,
        // without waiting for onResults. An exception from the owner is swallowed so the dialog
        // still closes.
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    if (type!=null) {
                        if (type.equals("A")) {
                            signal.spokenTextA(displayTV.getText().toString());
                        } else {
                            signal.spokenTextB(displayTV.getText().toString());
                        }
                    }else{
                        signal.spokenTextB(displayTV.getText().toString());
                    }
                }catch(Exception e){

                }

                dismiss();
            }
        });
        return dialogView;
    }

    /**
     * Each call builds a new recognizer and intent and starts listening at once. Any previous
     * recognizer must be released first, as startListening does through onPause.
     */
    public void setStart() {
        mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
        mSpeechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // Same value as RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH. Partial results are requested
        // so onPartialResults can update the display while the user speaks.
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "web_search");
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, lang);
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        // Silence thresholds in milliseconds: 8000 ms of silence counts as finished input, and
        // 9000 ms as possibly finished.
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 8000);
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 9000);
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context
                .getPackageName());
        mSpeechRecognizer.setRecognitionListener(this);
        mSpeechRecognizer.startListening(mSpeechRecognizerIntent);
        // Registered again on every call, replacing the previous listener, so every tap restarts
        // recognition.
        micImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startListening();
            }
        });

    }

    /**
     * Reuses the teardown in onPause to stop, cancel and destroy the running recognizer and clear
     * the field. It then creates a fresh recognizer and restores the listening visuals, which
     * undoes any retry state set by onError.
     */
    public void startListening() {
        onPause();
        setStart();
        changeUIStateToListening();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("lang", lang);
        outState.putString("type", type);
        outState.putString("langname", langname);
        // The keys must match those read in onCreateView.
        outState.putBoolean("billing", billing);
    }

    @Override
    public void onPause() {
        // The field is null when no recognizer is live, for example after an earlier pause.
        // Clearing it makes a second call do nothing beyond the super call.
        if (mSpeechRecognizer != null) {
            mSpeechRecognizer.stopListening();
            mSpeechRecognizer.cancel();
            mSpeechRecognizer.destroy();
        }
        mSpeechRecognizer = null;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a recognizer created after the last pause can still be held here, because onPause
        // destroys and clears each earlier one.
        if (mSpeechRecognizer != null)
            mSpeechRecognizer.destroy();
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        // The recognizer is ready, so the prompt asks the user to speak.
        displayTV.setText(getResources().getString(R.string.string_text_tell));
    }

    @Override
    public void onBeginningOfSpeech() {
        Log.d("Speak", "Speka3: 1");
    }


    @Override
    public void onRmsChanged(float rmsdB) {

    }


    @Override
    public void onBufferReceived(byte[] buffer) {
        Log.d("Speak", "Speka3: 2");
    }

    @Override
    public void onEndOfSpeech() {

    }


    @Override
    public void onError(int error) {
        // NO_MATCH and SPEECH_TIMEOUT give a retry prompt, and SERVER and NETWORK show the
        // no-internet message. Any other code leaves the UI unchanged. Listening resumes only on a
        // microphone tap.
        if (error == SpeechRecognizer.ERROR_NO_MATCH) {
            changeUIStateToRetry();
        }
        if (error == SpeechRecognizer.ERROR_SERVER) {
            changeUIStateToRetryTimeout();
        }
        if (error == SpeechRecognizer.ERROR_NETWORK) {
            changeUIStateToRetryTimeout();
        }
        if (error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT) {
            changeUIStateToRetry();
        }
    }


    @Override
    public void onEvent(int eventType, Bundle params) {
        Log.d("Speak", "Speka3: 3");

    }


    @Override
    public void onPartialResults(Bundle partialResults) {
        ArrayList results = partialResults
                .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (results == null || results.isEmpty()) {
            // No hypothesis yet: the display stays as it is.
            return;
        }
        // Shows the last entry of the list; with two hypotheses it displays index 1.
        String partial = (String) results.get(results.size() - 1);
        displayTV.setText(partial);
    }

    @Override
    public void onResults(Bundle results) {

        ArrayList<String> matches = results
                .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

        if (matches == null) {
            // Nothing recognized.
            return;
        }
        String text = "";
        int i = 0;
        // Keeps only the first match, at index 0. With ["hello there", "hello their"], text
        // becomes "hello there". An empty list leaves text empty, and it is still passed on.
        for (String result : matches) {
            if (i == 0)
                text = result;
            i++;
        }
        // "A" goes to spokenTextA and any other value to spokenTextB, and the dialog closes after
        // delivery.
        if (type.equals("A")) {
            signal.spokenTextA(text);
        }else{
            signal.spokenTextB(text);
        }
        dismiss();
    }

    /**
     * Listening look: plain mic icon, loading animation restarted, speak prompt and tap hint.
     */
    public void changeUIStateToListening() {
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ico_mic);
        micImage.setImageBitmap(bm);
        Glide.with(context).load(R.raw.loading).into(loadingImg);
        displayTV.setText(getResources().getString(R.string.string_text_tell));
        stateTV.setText(getResources().getString(R.string.tap_on_mic));

    }

    /**
     * Used for no-match and speech-timeout errors. It shows the speaking-mic icon, a still error
     * image in place of the animation, and the try-again text.
     */
    public void changeUIStateToRetry() {
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ico_mic_speak);
        micImage.setImageBitmap(bm);
        Bitmap bm1 = BitmapFactory.decodeResource(getResources(), R.drawable.loadingerr);
        loadingImg.setImageBitmap(bm1);
        displayTV.setText(getResources().getString(R.string.string_text_try));
        stateTV.setText(getResources().getString(R.string.string_text_tap));
    }

    /**
     * Same visuals as changeUIStateToRetry, but with the no-internet message. Used for server and
     * network errors.
     */
    public void changeUIStateToRetryTimeout() {
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ico_mic_speak);
        micImage.setImageBitmap(bm);
        Bitmap bm1 = BitmapFactory.decodeResource(getResources(), R.drawable.loadingerr);
        loadingImg.setImageBitmap(bm1);
        displayTV.setText(getResources().getString(R.string.no_internet));
        stateTV.setText(getResources().getString(R.string.string_text_tap));
    }
}
