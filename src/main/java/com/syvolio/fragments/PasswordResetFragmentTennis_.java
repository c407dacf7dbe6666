package com.syvolio.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrimex.mytv.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds PasswordResetFragmentTennis's form and result views, its buttons and the e-mail watcher,
 * then calls init. ScreenNavigation creates this subclass.
 */
public final class PasswordResetFragmentTennis_ extends PasswordResetFragmentTennis
        implements HasViews, OnViewChangedListener {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only while init_ and super.onCreate run is this fragment's notifier the current one, so
        // the registration lands on it; the previous one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Null before onCreateView and after onDestroyView.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass wins; fragment_password_reset_tennis is inflated only
        // when it returns null. attachToRoot is false because the fragment manager attaches the
        // view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_password_reset_tennis, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared first so no lookup reaches the destroyed hierarchy.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding runs after super.onViewCreated, once the view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        btnSubmit = ((Button) hasViews.findViewById(R.id.btnSubmit));
        edtEmailAddress = ((EditText) hasViews.findViewById(R.id.edtEmailAddress));
        layoutFormForgotpass = ((LinearLayout) hasViews.findViewById(R.id.layoutFormForgotpass));
        layoutResult = ((LinearLayout) hasViews.findViewById(R.id.layoutResult));
        layoutResultCheck = ((LinearLayout) hasViews.findViewById(R.id.layoutResultCheck));
        txtResultCheck = ((TextView) hasViews.findViewById(R.id.txtResultCheck));
        txtForgotPasswordInfor1 = ((TextView) hasViews.findViewById(R.id.txtForgotPasswordInfor1));
        btnReturn = ((Button) hasViews.findViewById(R.id.btnReturn));
        btnReturnToLogin = ((Button) hasViews.findViewById(R.id.btnReturnToLogin));
        // btnReturnToLogin and btnReturn share returnToLogin.
        if (btnReturnToLogin != null) {
            btnReturnToLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PasswordResetFragmentTennis_.this.returnToLogin();
                }
            });
        }
        if (btnReturn != null) {
            btnReturn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PasswordResetFragmentTennis_.this.returnToLogin();
                }
            });
        }
        if (btnSubmit != null) {
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PasswordResetFragmentTennis_.this.btnSubmit();
                }
            });
        }
        {
            final TextView view = ((TextView) hasViews.findViewById(R.id.edtEmailAddress));
            if (view != null) {
                view.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        PasswordResetFragmentTennis_.this.textChanged(view);
                    }
                });
            }
        }
        // init() runs last, after every field and listener above is set.
        init();
    }
}
