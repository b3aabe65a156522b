/*
 * Shows a scene picture with an optional greeting text and a write-feeling button. initSceneGreet
 * asks SceneGreetLoader for the greeting to show and loads its cached image, scaled to the screen
 * width, as the picture's background. It then shows or hides the text. If any step yields nothing,
 * it hides the text and uses the default scene picture. The other methods let the host hide parts,
 * toggle the write-feeling button, and attach its click listener.
 */
package net.valdelio.doyou.android.component.misc;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.valdelio.doyou.android.component.utility.SceneGreetLoader;
import net.valdelio.doyou.android.data.auto.SceneGreet;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.DeviceUtils;
import net.valdelio.doyou.android.utility.ImageUtils;
import net.valdelio.doyou.android.utility.StrUtils;
import net.valdelio.doyou.android.utility.ViewUtils;

public class SceneBox extends LinearLayout{
    private ImageView imageScene;
    private TextView textScene;
    private ImageView writeFeelingImage;

    /**
     * Exposed so that a caller's click listener can recognise the write-feeling button by its view
     * id.
     */
    public static final int WRITE_FEELING_IMAGE_BUTTON_ID = R.id.image_write_feeling;
    public SceneBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SceneBox(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        //初始化layout
        RelativeLayout sceneAdBoxLayout = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.scene_box_layout, null);
        imageScene = (ImageView)sceneAdBoxLayout.findViewById(R.id.image_scene);
        textScene = (TextView)sceneAdBoxLayout.findViewById(R.id.text_scene);
        writeFeelingImage = (ImageView)sceneAdBoxLayout.findViewById(R.id.image_write_feeling);
        addView(sceneAdBoxLayout, params);
    }
    /**
     * Give the host direct access to the picture and text views.
     */
    public ImageView getImageScene() {
        return imageScene;
    }
    public TextView getTextScene() {
        return textScene;
    }

    /**
     * Hides the picture, the text and the write-feeling button.
     */
    public void closeScene(){
        closeImageScene();
        closeTextScene();
        hideWriteFeeling();
    }

    public void closeImageScene(){
        ViewUtils.hideView(imageScene);
    }

    public void closeTextScene(){
        ViewUtils.hideView(textScene);
    }

    public void setOnWriteFeelingClickListener(View.OnClickListener onClickListener){
        // Null only if the layout lacks that id; the listener is then dropped silently.
        if(writeFeelingImage != null){
            writeFeelingImage.setOnClickListener(onClickListener);
        }
    }

    public void showWriteFeeling(){
        ViewUtils.showView(writeFeelingImage);
    }
    public void hideWriteFeeling(){
        ViewUtils.hideView(writeFeelingImage);
    }
    public void initSceneGreet() {
        SceneGreetLoader sceneGreetLoader = new SceneGreetLoader(getContext());
        SceneGreet sceneGreet = sceneGreetLoader.getShownSceneGreet();
        // Needs a greeting, a cached image path and a decodable drawable; when any of them is
        // missing, the code falls through to the default below.
        if(sceneGreet != null){
            String path = sceneGreetLoader.getCacheImagePath(sceneGreet.imageUrl);
            if(path != null){
                int[] size = DeviceUtils.getScreenSize((WindowManager)SharedApplication.getInstance().getSystemService(Context.WINDOW_SERVICE));
                // The width is bounded by size[0], the screen width.
                Drawable fileDrawable = ImageUtils.loadConstrainWidthDrawableFromFile(getContext(), path, size[0], true);
                if(fileDrawable != null){
                    // Set as the view's background rather than its image source.
                    imageScene.setBackgroundDrawable(fileDrawable);
                    // Empty or missing content hides the text instead of showing a blank line;
                    // non-empty content is trimmed.
                    if(StrUtils.notEmpty(sceneGreet.content)){
                        textScene.setText(sceneGreet.content.trim());
                    }else{
                        closeTextScene();
                    }
                    return;
                }
            }
        }
        //场景图片不存在，隐藏文字并使用默认背景
        closeTextScene();
        // The picture stays visible here, with the default drawable; only the text is hidden.
        imageScene.setBackgroundResource(R.drawable.scene_default);
    }


}
