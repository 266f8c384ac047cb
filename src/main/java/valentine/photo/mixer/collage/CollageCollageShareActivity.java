/*
 * Builds its layout in code: the decoded image fills the space above a Share button, and a tap
 * sends that file as an image/png stream through the system chooser.
 */
package valentine.photo.mixer.collage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;

/**
 * Shows the collage saved at the imagePath extra and shares it.
 */
public class CollageCollageShareActivity extends Activity implements View.OnClickListener {
    String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imagePath = getIntent().getStringExtra("imagePath");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
        // Height 0 with weight 1 gives the image all the height left after the button.
        root.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button share = new Button(this);
        share.setText("Share");
        share.setOnClickListener(this);
        root.addView(share);
        setContentView(root);
    }

    @Override
    public void onClick(View v) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/png");
        // The file is exposed as a content URI from the FileProvider whose authority is the
        // package name plus .provider, so that authority must be declared and cover this path.
        send.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(imagePath)));
        // Lets whichever app receives the intent read that URI.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(send, "Share Collage"));
    }
}
