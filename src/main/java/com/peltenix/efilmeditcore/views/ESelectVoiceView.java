/*
 * Shows two sliders, one for the clip's own audio and one for music, each with a label showing its
 * value. Every slider move comes into onProgressChanged, which stores the value, forwards it to
 * the VoiceListener and updates the matching label. The getters return the last stored values.
 * Changes that arrive while no listener is set are dropped, so setVoiceListener must be called
 * before slider moves are tracked.
 */
package com.peltenix.efilmeditcore.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.peltenix.efilmeditcore.R;

public class ESelectVoiceView extends RelativeLayout implements SeekBar.OnSeekBarChangeListener {


    private TextView audioValueText;
    private TextView musicValueText;
    private SeekBar audioSeekBar;
    private SeekBar musicSeekBar;
    private View  voiceLayout;
    /**
     * Last audio slider value sent to the listener; it starts at 0 to match the slider's initial
     * progress.
     */
    private int curVoicePosition;
    /**
     * Starts at 100 so the getter agrees with the music slider's initial progress before any
     * change arrives.
     */
    private int curMusicPosition=100;
    public interface VoiceListener{
        void musicProgressChanged(int progress);
        void audioProgressChanged(int progress);

    }
    private VoiceListener voiceListener;


    public ESelectVoiceView(Context context) {
        this(context, null);
    }

    public ESelectVoiceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ESelectVoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.efilm_edit_voice_set_layout,this,true);
        setGravity(Gravity.CENTER_VERTICAL);
        audioValueText=view.findViewById(R.id.tvAudioValue);
        musicValueText =view.findViewById(R.id.tvMusicValue);
        audioSeekBar =view.findViewById(R.id.sbAudio);
        musicSeekBar=view.findViewById(R.id.sbMusic);
        voiceLayout=view.findViewById(R.id.rlVoice);
        musicSeekBar.setOnSeekBarChangeListener(this);
        audioSeekBar.setOnSeekBarChangeListener(this);
        // These setProgress calls can reach onProgressChanged, but no listener is set yet so it
        // returns early; that is why both labels are filled directly below.
        audioSeekBar.setProgress(0);
        musicSeekBar.setProgress(100);
        musicValueText.setText(String.valueOf(musicSeekBar.getProgress()));
        audioValueText.setText(String.valueOf(audioSeekBar.getProgress()));
    }

    public void setVoiceVisible(boolean isVisible){
        // GONE rather than INVISIBLE, so the hidden voice row takes no space in the layout.
        voiceLayout.setVisibility(isVisible? VISIBLE:GONE);
    }

    public int getCurMusicPosition() {
        return curMusicPosition;
    }

    public int getCurVoicePosition() {
        return curVoicePosition;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Without a listener the change is dropped entirely: the stored position and the label
        // both keep their old values.
        if(voiceListener==null){
            return;
        }
        String valueStr=String.valueOf(progress);
        TextView targetView;
        // Both sliders share this one callback, so the source is told apart by identity; any other
        // seek bar is ignored.
        if (seekBar==audioSeekBar){
            curVoicePosition=progress;
            voiceListener.audioProgressChanged(progress);
            targetView = audioValueText;
        }else if (seekBar==musicSeekBar){
            curMusicPosition=progress;
            voiceListener.musicProgressChanged(progress);
            targetView = musicValueText;

        }else {
            return;
        }
        targetView.setText(valueStr);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


    public void setVoiceListener(VoiceListener voiceListener) {
        this.voiceListener = voiceListener;
    }
}
