/*
 * Gates the app behind a six-digit passcode or a biometric prompt, and also runs the
 * passcode-change flow when the preference flag changePassword is set. Digit buttons append to
 * password and advance psCount, which picks which of the six dots p1 to p6 to fill; the sixth
 * digit goes to CheckPasswordRight instead of advancing. In change mode the user first types the
 * stored passcode, then the new one twice; otherwise a matching passcode or a biometric success
 * finishes the activity. The YOUKA_PRFS preferences are the only persisted state the shown code
 * reads and writes.
 */
package com.quaravio.youkami;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import java.util.concurrent.Executor;

public class BiometricActivity extends AppCompatActivity {

    private static final String PREFERENCE_NAME = "YOUKA_PRFS";
    /**
     * Static, so it is shared across instances; each onCreate reassigns it before any listener can
     * read it.
     */
    private static SharedPreferences sp;

    private Executor executor;
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;

    private ImageButton btnClose;
    private TextView textView;
    private TextView btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9;
    private TextView btnMinus;
    private ImageView p1, p2, p3, p4, p5, p6;
    private ImageView btnFingerPrint;

    /**
     * Count of digits entered so far, 0 to 5; it never reaches 6, because at 5 the next digit goes
     * to the check without the increment in ChangePageDots.
     */
    private int psCount = 0;
    private String password = "";
    /**
     * Set once the current passcode has been verified in change mode; from then on entries are
     * collected as the new passcode.
     */
    private boolean isChanging = false;
    /**
     * First entry of the new passcode, kept empty until then so the second entry has something to
     * be compared against.
     */
    private String tmpPassword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biometric);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Must be set before InitButtons, which reads changePassword to decide what the close
        // button, prompt text and fingerprint button show.
        sp = getSharedPreferences(PREFERENCE_NAME, Activity.MODE_PRIVATE);
        // InitBiometric must run before onStart, which may call authenticate; InitDots fills p1 to
        // p6 before any key listener can fire and use them.
        InitBiometric();
        InitButtons();
        InitDots();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Shows the biometric prompt each time the screen starts, except in change mode, where the
        // current passcode has to be typed.
        if (!sp.getBoolean("changePassword", false)) biometricPrompt.authenticate(promptInfo);
    }

    private void InitButtons() {
        btnClose = findViewById(R.id.btnClose);
        // The close button exists only in change mode; clearing the flag in its listener cancels
        // the change and returns to normal unlock on the next start.
        if (sp.getBoolean("changePassword", false)) btnClose.setVisibility(View.VISIBLE);
        else btnClose.setVisibility(View.INVISIBLE);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sp.edit().putBoolean("changePassword", false).apply();

                finish();
                overridePendingTransition(R.anim.anim_littlemove_right, R.anim.anim_hide_detail);
            }
        });
        textView = findViewById(R.id.textView);
        // In change mode the prompt first asks for the existing passcode; for a normal unlock it
        // starts blank.
        if (sp.getBoolean("changePassword", false)) textView.setText("기존 비밀번호를 입력해주세요.");
        else textView.setText("");

        btn0 = findViewById(R.id.btn0);
        btn0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // psCount of 5 means this is the sixth digit: it completes the passcode and goes
                // straight to the check instead of advancing the dots.
                if (psCount != 5) {
                    sp.edit().putBoolean("psCount" + psCount, false).apply();
                    password += "0";
                    ChangePageDots();
                } else {
                    password += "0";
                    p6.setColorFilter(Color.parseColor("#595853"));
                    CheckPasswordRight();
                }
            }
        });
        btn1 = findViewById(R.id.btn1);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (psCount != 5) {
                    sp.edit().putBoolean("psCount" + psCount, false).apply();
                    password += "1";
                    ChangePageDots();
                } else {
                    password += "1";
                    CheckPasswordRight();
                }
            }
        });
        btn2 = findViewById(R.id.btn2);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (psCount != 5) {
                    sp.edit().putBoolean("psCount" + psCount, false).apply();
                    password += "2";
                    ChangePageDots();
                } else {
                    password += "2";
                    CheckPasswordRight();
                }
            }
        });
        btn3 = findViewById(R.id.btn3);
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (psCount != 5) {
                    sp.edit().putBoolean("psCount" + psCount, false).apply();
                    password += "3";
                    ChangePageDots();
                } else {
                    password += "3";
                    CheckPasswordRight();
                }
            }
        });
        btn4 = findViewById(R.id.btn4);
        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (psCount != 5) {
                    sp.edit().putBoolean("psCount" + psCount, false).apply();
                    password += "4";
                    ChangePageDots();
                } else {
                    password += "4";
                    CheckPasswordRight();
                }
            }
        });
        btn5 = findViewById(R.id.btn5);
        btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (psCount != 5) {
                    sp.edit().putBoolean("psCount" + psCount, false).apply();
                    password += "5";
                    ChangePageDots();
                } else {
                    password += "5";
                    CheckPasswordRight();
                }
            }
        });
        btn6 = findViewById(R.id.btn6);
        btn6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (psCount != 5) {
                    sp.edit().putBoolean("psCount" + psCount, false).apply();
                    password += "6";
                    ChangePageDots();
                } else {
                    password += "6";
                    CheckPasswordRight();
                }
            }
        });
        btn7 = findViewById(R.id.btn7);
        btn7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (psCount != 5) {
                    sp.edit().putBoolean("psCount" + psCount, false).apply();
                    password += "7";
                    ChangePageDots();
                } else {
                    password += "7";
                    CheckPasswordRight();
                }
            }
        });
        btn8 = findViewById(R.id.btn8);
        btn8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (psCount != 5) {
                    sp.edit().putBoolean("psCount" + psCount, false).apply();
                    password += "8";
                    ChangePageDots();
                } else {
                    password += "8";
                    CheckPasswordRight();
                }
            }
        });
        btn9 = findViewById(R.id.btn9);
        btn9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (psCount != 5) {
                    sp.edit().putBoolean("psCount" + psCount, false).apply();
                    password += "9";
                    ChangePageDots();
                } else {
                    password += "9";
                    CheckPasswordRight();
                }
            }
        });
        btnMinus = findViewById(R.id.btnMinus);
        btnMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no digits entered there is nothing to remove; without this return,
                // substring would be given an end of -1 and throw.
                if (psCount == 0) return;
                password = password.substring(0, password.length() - 1);

                // Removing the digit at position n greys dot n and bounces dot n-1, the new last
                // filled dot; for n = 1 there is no earlier dot to bounce. Example: with three
                // digits, p3 turns grey, p2 bounces and psCount becomes 2.
                switch (psCount) {
                    case 1:
                        p1.setColorFilter(Color.parseColor("#AAAAAA"));
                        psCount--;
                        break;
                    case 2:
                        p2.setColorFilter(Color.parseColor("#AAAAAA"));
                        p1.startAnimation(GetAnimation());
                        psCount--;
                        break;
                    case 3:
                        p3.setColorFilter(Color.parseColor("#AAAAAA"));
                        p2.startAnimation(GetAnimation());
                        psCount--;
                        break;
                    case 4:
                        p4.setColorFilter(Color.parseColor("#AAAAAA"));
                        p3.startAnimation(GetAnimation());
                        psCount--;
                        break;
                    case 5:
                        p5.setColorFilter(Color.parseColor("#AAAAAA"));
                        p4.startAnimation(GetAnimation());
                        psCount--;
                        break;
                }
            }
        });
        btnFingerPrint = findViewById(R.id.btnFingerPrint);
        // Hidden in change mode so the current passcode must be typed rather than skipped with a
        // fingerprint.
        if (sp.getBoolean("changePassword", false)) btnFingerPrint.setVisibility(View.INVISIBLE);
        btnFingerPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                biometricPrompt.authenticate(promptInfo);
            }
        });
    }

    /**
     * Fills and bounces the dot for the digit just appended, chosen by psCount before the
     * increment: at 0 it fills p1, at 4 it fills p5. Callers use it only while psCount is below 5,
     * so p6 is never handled here.
     */
    private void ChangePageDots() {
        switch (psCount) {
            case 0:
                p1.setColorFilter(Color.parseColor("#595853"));
                p1.startAnimation(GetAnimation());
                break;
            case 1:
                p2.setColorFilter(Color.parseColor("#595853"));
                p2.startAnimation(GetAnimation());
                break;
            case 2:
                p3.setColorFilter(Color.parseColor("#595853"));
                p3.startAnimation(GetAnimation());
                break;
            case 3:
                p4.setColorFilter(Color.parseColor("#595853"));
                p4.startAnimation(GetAnimation());
                break;
            case 4:
                p5.setColorFilter(Color.parseColor("#595853"));
                p5.startAnimation(GetAnimation());
                break;
        }
        psCount++;
    }

    /**
     * Called only from the digit listeners once the sixth digit has been appended, so password
     * holds six digits here.
     */
    private void CheckPasswordRight() {
        Log.d("checkpass", "//////////////////////////////////////////");
        if (isChanging) {
            // First of the two new-passcode entries: remember it, clear the pad and ask for it
            // again.
            if (tmpPassword.equals("")) {
                tmpPassword = password;
                ClearPassword();
                textView.setText("다시 한번 입력해주세요.");
                return;
            } else if (!tmpPassword.equals(password)) {
                // The second entry differs; tmpPassword is kept, so the next entry is compared
                // against the same first entry.
                textView.setText("비밀번호가 일치하지 않습니다.");
                ClearPassword();
                return;
            } else {
                // Both entries match, so the new passcode is saved. Control then continues to the
                // check below, which now matches the just-saved value with changePassword already
                // cleared, so the unlock branch runs as well.
                sp.edit().putString("password", tmpPassword).apply();
                finish();
            }
        }

        // With no stored passcode, six zeros are accepted.
        if (sp.getString("password", "000000").equals(password)) {
            // Change mode: the current passcode was correct, so clear the flag, switch to
            // collecting the new passcode and reset the pad.
            if (sp.getBoolean("changePassword", false)) {
                Log.d("change", "//////////////////////////////////////////");
                sp.edit().putBoolean("changePassword", false).apply();
                isChanging = true;
                textView.setText("새 비밀번호를 입력해주세요.");
                ClearPassword();
            } else {
                Log.d("not change", "//////////////////////////////////////////");
                // try_unLock and checkBiometric are cleared together only when try_unLock was set;
                // biometric success does the same reset.
                if(sp.getBoolean("try_unLock", false)) {
                    sp.edit().putBoolean("try_unLock", false).apply();
                    sp.edit().putBoolean("checkBiometric", false).apply();
                }
                finish();
                overridePendingTransition(R.anim.anim_littlemove_right, R.anim.anim_hide_detail);
            }
        } else {
            // Wrong passcode: all six dots and the digits are reset so the user starts over.
            ClearPassword();
            textView.setText("비밀번호가 일치하지 않습니다.");
        }
    }

    /**
     * Resets only the entry and the dots; tmpPassword and isChanging are left alone, so a change
     * in progress survives a mismatch.
     */
    private void ClearPassword() {
        psCount = 0;
        password = "";
        p1.setColorFilter(Color.parseColor("#AAAAAA"));
        p2.setColorFilter(Color.parseColor("#AAAAAA"));
        p3.setColorFilter(Color.parseColor("#AAAAAA"));
        p4.setColorFilter(Color.parseColor("#AAAAAA"));
        p5.setColorFilter(Color.parseColor("#AAAAAA"));
        p6.setColorFilter(Color.parseColor("#AAAAAA"));
    }

    private void InitBiometric() {
        // Callbacks run on the main thread, so they can update views and call finish directly.
        executor = ContextCompat.getMainExecutor(this);
        biometricPrompt = new BiometricPrompt(BiometricActivity.this, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                // Errors, including a tap on the negative button, leave the user on the passcode
                // pad.
                super.onAuthenticationError(errorCode, errString);
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                if (sp.getBoolean("try_unLock", false)) {
                    sp.edit().putBoolean("try_unLock", false).apply();
                    sp.edit().putBoolean("checkBiometric", false).apply();

                }
                finish();
                overridePendingTransition(R.anim.anim_littlemove_right, R.anim.anim_hide_detail);
            }

            @Override
            public void onAuthenticationFailed() {
                // A rejected attempt keeps the prompt open for another try; this screen stays as
                // it is.
                super.onAuthenticationFailed();
            }
        });
        // BiometricPrompt requires negative button text when device credentials are not allowed,
        // and build throws without it.
        promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("Finger Print")
                .setNegativeButtonText("취소")
                .build();
    }

    private void InitDots() {
        p1 = findViewById(R.id.p1);
        p2 = findViewById(R.id.p2);
        p3 = findViewById(R.id.p3);
        p4 = findViewById(R.id.p4);
        p5 = findViewById(R.id.p5);
        p6 = findViewById(R.id.p6);
    }

    private Animation GetAnimation() {
        // Moves the view up 20 pixels over 100 ms and, with one reverse repeat, back down again: a
        // 200 ms bounce.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -20);
        animation.setDuration(100);// animation duration
        animation.setRepeatCount(1);// animation repeat count
        animation.setRepeatMode(Animation.REVERSE);
        return animation;
    }

    /**
     * Back does nothing, so the screen closes only on a correct passcode, a biometric success, a
     * completed change or the close button in change mode.
     */
    @Override
    public void onBackPressed() {

    }
}
