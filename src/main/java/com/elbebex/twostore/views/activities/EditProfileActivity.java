/*
 * Lets a signed-in user edit their profile's first name, last name, gender and picture, and log
 * out. A serialized Perfil passed in the launching Intent fills the form. A new photo comes from
 * the camera or the gallery, through a runtime-permission chain on newer Android versions, and is
 * kept as currentBitmap. updateProfile sends the form fields, and the bitmap when one is set,
 * through WSSecurity, saves the merged profile and tells the store and home screens through an
 * Observable. logOut clears the stored session, profile and config, saves an anonymous Config and
 * tells one of those screens about the logout.
 */
package com.elbebex.twostore.views.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.elbebex.twostore.BO.Config;
import com.elbebex.twostore.BO.Perfil;
import com.elbebex.twostore.DAO.DAOConfig;
import com.elbebex.twostore.DAO.DAOPerfil;
import com.elbebex.twostore.R;
import com.elbebex.twostore.utils.GenericUtils;
import com.elbebex.twostore.utils.SharedPreferencesUtil;
import com.elbebex.twostore.ws.WSSecurity;
import com.elbebex.twostore.ws.core.WebServiceProtocolSecurity;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileActivity extends AppCompatActivity {

    /**
     * Permission request codes, passed to ActivityCompat.requestPermissions and matched in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CAM = 0;
    private static final int REQUEST_EXTERNAL = 1;
    /**
     * Activity result codes, matched in onActivityResult; TAKE_PICTURE shares the value 1 with
     * REQUEST_EXTERNAL, but the two come back through different callbacks.
     */
    public static final int TAKE_PICTURE = 1;
    public static final int SELECT_PICTURE = 2;

    EditText txtEditNameProfile, txtEditSecondNameProfile;
    ImageView imgProfile;
    RadioGroup radioGroup;
    String gender;
    boolean hasImageProfile;
    Perfil perfil;
    SharedPreferencesUtil sharedPreferencesUtil;
    SharedPreferencesUtil spu;
    DAOPerfil daoPerfil;
    DAOConfig daoConfig;
    /**
     * Organization id to keep across logout; -1 means none, and it is set only when both the
     * multisite and store_selected flags are true.
     */
    int current_org_id;
    ProgressDialog pDialog;
    /**
     * Instances built here with new and registered as Observers in logOut and updateProfile; they
     * are not the screens the system is showing.
     */
    MainStoreActivity mainStoreActivity = new MainStoreActivity();
    HomeActivity mainHomeActivity = new HomeActivity();

    private Bitmap currentBitmap;
    private File file;
    /**
     * Path that BitmapFactory.decodeFile reads after a camera capture; a gallery pick overwrites
     * it with the content URI string.
     */
    private String mCurrentPhotoPath = "";
    String fileStr;
    /**
     * Chooses camera (true) or gallery (false) when a permission request finishes;
     * seleccionarImgPerfil sets it to false.
     */
    boolean isTakePicture = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        daoPerfil = new DAOPerfil();
        daoConfig = new DAOConfig();
        current_org_id = -1;
        sharedPreferencesUtil = new SharedPreferencesUtil(this);
        if (sharedPreferencesUtil.getBooleanSharedPreference("multisite")) {
            if (sharedPreferencesUtil.getBooleanSharedPreference("store_selected")) {
                Config configTemp = daoConfig.getConfig();
                current_org_id = configTemp.getOrganization_id();
            }
        }

        spu = new SharedPreferencesUtil(this);
        radioGroup = (RadioGroup) findViewById(R.id.rdGroupGender);
        imgProfile = (ImageView) findViewById(R.id.editImgProfile);
        txtEditNameProfile = (EditText) findViewById(R.id.txtEditNameProfile);
        txtEditSecondNameProfile = (EditText) findViewById(R.id.txtEditSecondNameProfile);

        // Without a "perfil" extra the form stays empty and perfil stays null.
        if (getIntent().hasExtra("perfil")) {
            perfil = ((Perfil) getIntent().getSerializableExtra("perfil"));
            init();
        }
    }

    public void init() {
        try {
            // An empty URL shows the bundled logo; a null URL throws at isEmpty and the catch
            // below shows the same logo.
            if (perfil.getUrlImage().isEmpty())
                Picasso.with(this).load(R.drawable.branch_logo).into(imgProfile);
            else
                Picasso.with(this).load(perfil.getUrlImage()).into(imgProfile);
        } catch (Exception e) {
            Picasso.with(this).load(R.drawable.branch_logo).into(imgProfile);
        }
        try {
            txtEditNameProfile.setText(perfil.getFirst_name());
            txtEditSecondNameProfile.setText(perfil.getLast_name());
            gender = perfil.getGender();

            // "0" checks male and "1" checks female; any other value leaves both unchecked, and a
            // null gender throws here and goes to the catch.
            if (gender.equals("0")) {
                radioGroup.check(R.id.radio_male);
            } else if (gender.equals("1")) {
                radioGroup.check(R.id.radio_female);
            }
        } catch (Exception e) {
            // Any failure while filling the form closes this screen and opens LoginActivity
            // instead.
            e.printStackTrace();
            finish();
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    public void solicitarPermisoCamara() {
        // Below the runtime-permission version the camera opens at once; otherwise it opens only
        // if CAMERA is already granted, or else the request is made.
        if (GenericUtils.isVersionM()) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                take_picture();
            } else {
                requestPermissionCAM();
            }
        } else {
            take_picture();
        }
    }

    public void solicitarPermisoAlmacenamiento() {
        if(GenericUtils.isVersionM()) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // With storage read already granted, a camera request still has to pass the CAMERA
                // check before the capture starts.
                if(isTakePicture) {
                    solicitarPermisoCamara();
                }else {
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(photoPickerIntent, SELECT_PICTURE);
                }
            } else {
                requestPermissionEXTERNAL();
            }
        }else {
            if(isTakePicture) {
                take_picture();
            }else {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(photoPickerIntent, SELECT_PICTURE);
            }
        }
    }

    public void requestPermissionCAM() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAM);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAM);
        }
    }

    public void requestPermissionEXTERNAL() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_EXTERNAL);

        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_EXTERNAL);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("code", String.valueOf(requestCode));
        // The grantResults array is not read; each request code goes on to its next step in the
        // camera or gallery flow.
        switch (requestCode) {
            case REQUEST_CAM:
                take_picture();
                break;
            case REQUEST_EXTERNAL:
                // For a camera request that needed storage first, the capture starts and CAMERA is
                // requested in the same branch.
                if(isTakePicture) {
                    take_picture();
                    requestPermissionCAM();
                }else {
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(photoPickerIntent, SELECT_PICTURE);
                }
                break;
        }
    }

    public void changeGender(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.radio_female:
                // Only the button that became checked changes gender: "1" for female, "0" for
                // male, the same codes init reads.
                if (checked)
                    gender = "1";
                break;
            case R.id.radio_male:
                if (checked)
                    gender = "0";
                break;
        }
        Log.d("gender", gender);
    }

    public void logOut(View view) {
        LoginManager.getInstance().logOut();
        spu.saveBooleanSharedPreference(getString(R.string.spSession), false);
        // Stored profiles and config are deleted before loginAnonimo, so the Config saved there
        // replaces them and only carries over current_org_id.
        daoPerfil.deleteAllPerfil();
        daoConfig.deleteConfig();
        spu.saveBooleanSharedPreference("refreshCoupons", true);
        spu.saveStrSharedPreference("emailLogin", "");
        loginAnonimo();
        ObservProfile observProfile = new ObservProfile();
        // Only one observer is told: the home screen in multisite mode, or else the store screen.
        if(spu.isMultisite())
            observProfile.addObserver(mainHomeActivity);
        else
            observProfile.addObserver(mainStoreActivity);
        // notifyObservers does nothing unless the changed flag is set first, so this call must
        // come before it.
        observProfile.setChanged();
        JSONObject object = new JSONObject();
        try {
            object.put("type", "logout");
            observProfile.notifyObservers(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // These flags make other screens reload cart, favorites and orders once the session has
        // changed.
        spu.saveBooleanSharedPreference("updateCart", true);
        spu.saveBooleanSharedPreference("reloadFavorite", true);
        spu.saveBooleanSharedPreference("reloadOrders", true);
        finish();
    }

    public void loginAnonimo() {
        Config config = new Config();
        // With no organization captured in onCreate, the new Config keeps the organization id its
        // own constructor gives.
        if (current_org_id != -1)
            config.setOrganization_id(current_org_id);
        daoConfig.saveConfig(config);
    }

    public void messageDialog(String titulo, String message) {

        AlertDialog alertDialog = new AlertDialog.Builder(EditProfileActivity.this).create();
        alertDialog.setTitle(titulo);
        alertDialog.setMessage(message);
        alertDialog.show();
    }

    public void updateProfile(View view) {
        try {
            // The request body starts from the stored config JSON; the form's name, last name and
            // gender fields are added to it.
            JSONObject params = daoConfig.getConfigJson();
            params.put("first_name", txtEditNameProfile.getText().toString().trim());
            params.put("last_name", txtEditSecondNameProfile.getText().toString().trim());
            params.put("gender", gender);

            WebServiceProtocolSecurity webServiceProtocolSecurity = new WebServiceProtocolSecurity() {
                @Override
                public void connectionDidFinishInLoading(int statusCode, String result, String method) {
                    // Any status below 400 counts as success; for a 400 or higher the body is
                    // skipped here and only the dialog is closed.
                    if (statusCode < 400) {
                        try {

                                JSONObject jsonObject = new JSONObject(result);
                                // The updated profile is read from the "c" object, under its "obj"
                                // key.
                                JSONObject obj = jsonObject.getJSONObject("c").getJSONObject("obj");

                                Perfil perfilTemp = new Gson().fromJson(obj.toString(), Perfil.class);
                                // Stored profiles are deleted once the reply is read, and
                                // perfil.save() writes the merged one back.
                                daoPerfil.deleteAllPerfil();
                                // Gender comes from the local field, not from the reply; image and
                                // names come from the reply.
                                perfil.setGender(gender);
                                perfil.setUrlImage(perfilTemp.getUrlImage());
                                perfil.setFirst_name(perfilTemp.getFirst_name());
                                perfil.setLast_name(perfilTemp.getLast_name());
                                perfil.save();

                            ObservProf observProf = new ObservProf();
                            observProf.addObserver(mainStoreActivity);
                            observProf.addObserver(mainHomeActivity);
                            observProf.setChanged();
                            JSONObject object = new JSONObject();
                            object.put("type", "updateProfile");
                            // Without a stored name, one is built from first and last name, e.g.
                            // "Ana" and null give "Ana " with a trailing space.
                            if(perfil.getName()!=null)
                                object.put("name", perfil.getName());
                            else
                                object.put("name", perfil.getFirst_name() + " " +(perfil.getLast_name()!=null?perfil.getLast_name():""));
                            object.put("email", perfil.getEmail());
                            object.put("image", perfil.getUrlImage());
                            observProf.notifyObservers(object);
                            // The screen is finished before the toast and onBackPressed, so those
                            // two run on a closing activity.
                            finish();

                            Toast.makeText(EditProfileActivity.this, "Perfil actualizado correctamente", Toast.LENGTH_SHORT).show();
                            onBackPressed();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs on success and on a failure status alike, so the progress dialog shown
                    // in updateProfile is always closed here.
                    pDialog.cancel();
                }

                @Override
                public void connectionDidFailWithError(int statusCode, String result, String method) {

                    try {
                        // A status of 0 shows the generic server error string; any other status
                        // shows the "detail" text from the reply's "m" object.
                        if (statusCode != 0) {
                            JSONObject j = new JSONObject(result);
                            messageDialog("",j.getJSONObject("m").getString("detail"));
                        } else
                            messageDialog("",getString(R.string.errorServer));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    pDialog.cancel();

                }
            };

            WSSecurity wsSecurity = new WSSecurity(webServiceProtocolSecurity, this);
            // The dialog is created before the request starts, so both callbacks can cancel it.
            pDialog = ProgressDialog.show(this, "", getResources().getString(R.string.strEditProfile), true);
            // With no new photo the plain update is sent; with one, the bitmap goes along with the
            // same params.
            if (currentBitmap == null)
                wsSecurity.updateProfile(params);
            else
                wsSecurity.updateProfile(params, currentBitmap);

            // These local updates run right after the request is started, before any reply, so
            // perfil already holds the typed values.
            perfil.setFirst_name(txtEditNameProfile.getText().toString().trim());
            perfil.setLast_name(txtEditSecondNameProfile.getText().toString().trim());
            perfil.setGender(gender);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void seleccionarImgPerfil(View view) {
        // Marks the gallery path, so a storage permission result opens the picker rather than the
        // camera.
        isTakePicture = false;
        if(GenericUtils.isVersionM()) {
            solicitarPermisoAlmacenamiento();
        }else {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(photoPickerIntent, SELECT_PICTURE);
        }
    }

    public void take_picture() {
        Intent photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Any earlier photo is recycled so its pixel memory is freed before a new capture.
        if (currentBitmap != null) {
            currentBitmap.recycle();
            currentBitmap = null;
        }
        File file = null;
        try {
            file = createImageFile();
            this.file = file;
            // This overwrites the "file:"-prefixed path that createImageFile set, leaving a plain
            // path that decodeFile and galleryAddPic can read.
            mCurrentPhotoPath = this.file.getAbsolutePath();
            fileStr = this.file.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (file != null) {
            // The camera app writes the full image to this file; the result Intent is not read for
            // TAKE_PICTURE.
            photo.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            startActivityForResult(photo, TAKE_PICTURE);
        }

    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // The temp file goes to the public Downloads folder, and createTempFile adds random
        // characters between prefix and suffix.
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // The URI-style value set here is replaced in take_picture right after this returns.
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case TAKE_PICTURE:
                if (resultCode == Activity.RESULT_OK) {
                    galleryAddPic();
                    // Decodes the file at full resolution, unlike a gallery pick, which is scaled
                    // down in decodeUri.
                    currentBitmap = BitmapFactory.decodeFile(mCurrentPhotoPath);
                    imgProfile.setImageBitmap(currentBitmap);
                    hasImageProfile = true;
                }
                break;
            case SELECT_PICTURE:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri selectedImage = data.getData();
                    try {
                        // decodeUri returns null on any error, which leaves the view empty while
                        // hasImageProfile is still set to true.
                        currentBitmap = decodeUri(selectedImage);
                        mCurrentPhotoPath = selectedImage.toString();
                        Log.i("path", mCurrentPhotoPath);
                        imgProfile.setImageBitmap(currentBitmap);
                        hasImageProfile = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    public Uri getImageUri(Context inContext, Bitmap inImage) {
        // Saves the bitmap to the device's media store under the title "Title" and returns the URI
        // it is given.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    private Bitmap decodeUri(Uri selectedImage) {
        try {
            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass reads only the dimensions into o, without allocating pixels; the
            // stream is opened a second time for the real decode.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, o);

            //The new size we want to scale to
            final int REQUIRED_SIZE = 200;

            //Find the correct scale value. It should be the power of 2.
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            // Halves both sides while each half stays at least 200; e.g. 1000x800 gives 500x400
            // (scale 2), then 250x200 (scale 4), then stops since 125 is below 200.
            int scale = 1;
            while (true) {
                if (width_tmp / 2 < REQUIRED_SIZE
                        || height_tmp / 2 < REQUIRED_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // A power-of-two inSampleSize makes the decoder keep one pixel in every scale per
            // side, so the 1000x800 example decodes to about 250x200.
            o2.inSampleSize = scale;
            return BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, o2);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any failure, such as an unreadable URI, yields null instead of an exception.
        return null;
    }

    private void galleryAddPic() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // fileStr is set only in take_picture, so this is meant to run after a capture.
        File f = new File(fileStr);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }

    /**
     * Redeclaring setChanged makes it callable from this package; Observable's own protected
     * method is out of the activity's reach, and without it notifyObservers sends nothing.
     */
    public class ObservProfile extends Observable {
        @Override
        protected void setChanged() {
            super.setChanged();
        }
    }

    /**
     * Same override as ObservProfile, used by updateProfile, which registers both the store and
     * the home observers on it.
     */
    public class ObservProf extends Observable {
        @Override
        protected void setChanged() {
            super.setChanged();
        }
    }
}
