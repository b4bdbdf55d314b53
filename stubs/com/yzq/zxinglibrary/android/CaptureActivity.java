/*
 * Stand-in for the QR scanner library's CaptureActivity, which reads a device camera: the code's
 * text is typed or pasted instead, and handed back the way the scanner does, as the
 * "codedContent" extra of a RESULT_OK intent.
 */
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {
    public EditText codeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        codeEdit = new EditText(this);
        codeEdit.setHint("扫描内容");
        Button done = new Button(this);
        done.setText("确定");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("codedContent", codeEdit.getText().toString()));
                finish();
            }
        });
        root.addView(codeEdit);
        root.addView(done);
        setContentView(root);
    }
}
