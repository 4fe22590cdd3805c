/*
 * Drives the account screens end to end under Robolectric against the in-process backend that
 * Harness restarts before each test. Each test opens real activities, fills their fields, calls
 * their click handlers and follows the intents they start through Harness.next. It then checks the
 * views, the stored Perfil and Config rows and the backend's account data. Replies arrive
 * asynchronously, so checks that depend on them sit behind Harness.waitFor, which runs the main
 * looper until the condition holds. The tests rely on the backend's seeded account for
 * Harness.EMAIL and on stores opened through StoreTest.
 */
package com.elbebex.twostore;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elbebex.twostore.BO.Config;
import com.elbebex.twostore.BO.Perfil;
import com.elbebex.twostore.DAO.DAOConfig;
import com.elbebex.twostore.DAO.DAOPerfil;
import com.elbebex.twostore.utils.SharedPreferencesUtil;
import com.elbebex.twostore.views.activities.CodigoReferidoActivity;
import com.elbebex.twostore.views.activities.EditProfileActivity;
import com.elbebex.twostore.views.activities.HomeActivity;
import com.elbebex.twostore.views.activities.LealtadActivity;
import com.elbebex.twostore.views.activities.LoginActivity;
import com.elbebex.twostore.views.activities.LoginEmailActivity;
import com.elbebex.twostore.views.activities.MainStoreActivity;
import com.elbebex.twostore.views.activities.QRLealtadActivity;
import com.elbebex.twostore.views.activities.Register1Activity;
import com.elbebex.twostore.views.activities.Register2Activity;
import com.elbebex.twostore.views.activities.Register3Activity;
import com.elbebex.twostore.views.activities.TermsActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Email and Facebook login, registration, profile and logout, referral and loyalty card. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Runs even when a test fails, so the shared Volley queue is emptied and dropped before the
     * next test builds its own.
     */
    @After
    public void tearDown() throws Exception {
        Harness.stopRequests();
    }

    /**
     * Granted up front, so screens that check location or storage access find it already given.
     */
    @Before
    public void setUp() throws Exception {
        Harness.startBackend();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The drawer's first header view holds the login button, the user name and the layout that
     * opens the profile.
     */
    private static View header(Activity activity) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);
    }

    @Test
    public void emailLoginChecksItsFieldsAndShowsTheUserInTheHeader() throws Exception {
        HomeActivity home = StoreTest.openPicker();
        header(home).findViewById(R.id.btnGoLogin).performClick();
        LoginActivity login = Harness.next(home);
        login.loginEmail(null);
        LoginEmailActivity screen = Harness.next(login);
        EditText email = (EditText) screen.findViewById(R.id.txtEmail), password = (EditText) screen.findViewById(R.id.txtPassword);

        screen.loginEmail(null);
        assertEquals("Es requerido el correo electrónico", email.getError().toString());
        email.setText(Harness.EMAIL);
        screen.loginEmail(null);
        assertEquals("Es requerido el password", password.getError().toString());

        // Organization 2 is saved before the failing attempt, so the check after it proves a
        // failed login leaves the stored config alone.
        Config chosen = new DAOConfig().getConfig();
        chosen.setOrganization_id(2);
        chosen.save();
        password.setText("otra");
        screen.loginEmail(null);
        // The rejection comes back asynchronously; waitFor runs the looper until the alert's
        // message matches.
        Harness.waitFor(() -> "Correo o contraseña incorrectos".equals(Harness.alert()));
        assertFalse(MainStoreActivity.isLogin());
        assertEquals(2, new DAOConfig().getConfig().getOrganization_id()); // a failed login keeps the stored config

        password.setText(Harness.PASSWORD);
        screen.loginEmail(null);
        // A successful login finishes the email screen and also the LoginActivity that opened it.
        Harness.waitFor(screen::isFinishing);
        assertTrue(login.isFinishing());
        assertTrue(MainStoreActivity.isLogin());
        assertEquals(Harness.EMAIL, new DAOPerfil().getPerfil().getEmail());
        assertEquals(Harness.EMAIL, new DAOConfig().getConfig().getEmail());
        TextView name = (TextView) header(home).findViewById(R.id.txtUserName);
        assertEquals("Ana López", name.getText().toString());
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals(View.GONE, header(home).findViewById(R.id.btnGoLogin).getVisibility());
        assertSame(home, HomeActivity.mainHomeActivity); // what the login screen's observer acts on
    }

    @Test
    public void facebookLoginIsHiddenForThePlaceholderIdAndItsAnswerLogsInOrRegisters() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.GONE, login.findViewById(R.id.login_button).getVisibility());

        facebookAnswers(login, Harness.EMAIL);
        Harness.waitFor(login::isFinishing);
        assertTrue(MainStoreActivity.isLogin());

        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The backend has no account for this email, so LoginActivity starts registration instead
        // of finishing.
        facebookAnswers(login, "nuevo@twostore.example");
        final LoginActivity screen = login;
        // Peeking leaves the intent in the queue, so Harness.next can still take it.
        Harness.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Register1Activity register = Harness.next(login);
        assertEquals("Nuevo", ((TextView) register.findViewById(R.id.txtNameRegister)).getText().toString());
    }

    /** What LoginActivity does once Facebook's Graph request answers with the user's profile. */
    private static void facebookAnswers(LoginActivity login, String email) throws Exception {
        Perfil perfil = new Perfil();
        perfil.setName("Nuevo Usuario");
        perfil.setFirst_name("Nuevo");
        perfil.setLast_name("Usuario");
        perfil.setEmail(email);
        perfil.setGender("0");
        perfil.setAccessToken("fb-token");
        // The field is private; reflection puts the profile where the activity keeps it, ahead of
        // doLogin.
        Field field = LoginActivity.class.getDeclaredField("perfil");
        field.setAccessible(true);
        field.set(login, perfil);
        // The request body starts from the stored config's JSON, then gets the email, the Facebook
        // token and an empty password.
        JSONObject json = new DAOConfig().getConfigJson();
        json.put("email", email);
        json.put("tokenFB", perfil.getAccessToken());
        json.put("password", "");
        login.doLogin(json);
    }

    @Test
    public void registrationChecksEachStepAndLogsTheNewUserInToTheChosenStore() throws Exception {
        StoreTest.openStore(1); // Moda Luna
        new SharedPreferencesUtil(RuntimeEnvironment.getApplication()).saveBooleanSharedPreference("invite_refer", true);
        Robolectric.buildActivity(LoginActivity.class).setup();
        Register1Activity step1 = Robolectric.buildActivity(Register1Activity.class).setup().get();
        step1.next(null);
        assertEquals("Información incompleta", ShadowToast.getTextOfLatestToast());
        ((EditText) step1.findViewById(R.id.txtNameRegister)).setText("Luis");
        ((EditText) step1.findViewById(R.id.txtLastNameRegister)).setText("Pérez");
        ((EditText) step1.findViewById(R.id.txtCodeRefer)).setText("ANA123");
        step1.next(null);
        Register2Activity step2 = Harness.next(step1);

        step2.goTerms(null);
        TermsActivity terms = Harness.next(step2);
        // The WebView is the first child of the terms screen's content view; its last loaded URL
        // shows which page it opened.
        WebView page = (WebView) ((ViewGroup) terms.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1:8085/terms/", shadowOf(page).getLastLoadedUrl());

        step2.next2(null);
        assertEquals("Información incompleta", ShadowToast.getTextOfLatestToast());
        EditText email = (EditText) step2.findViewById(R.id.txtEmailRegister);
        email.setText("luis@");
        ((EditText) step2.findViewById(R.id.txtPasswordRegister)).setText("clave1");
        step2.next2(null);
        assertEquals("Email no válido", email.getError().toString());
        email.setText("luis@twostore.example");
        step2.next2(null);
        Register3Activity step3 = Harness.next(step2);
        // Step three sends the sign-up as soon as it starts; the wait ends when it finishes, and
        // the earlier steps must be finished by then too.
        Harness.waitFor(step3::isFinishing);
        assertTrue(step1.isFinishing() && step2.isFinishing());
        assertTrue(MainStoreActivity.isLogin());
        assertEquals("ANA123", Harness.backend().account("luis@twostore.example").get("refer_code").getAsString());
        assertEquals("Luis", new DAOPerfil().getPerfil().getFirst_name());

        // Opening the store after login sends the device's registration id; the backend account
        // gains it, and it must equal the one in shared preferences.
        MainStoreActivity store = Harness.open(Robolectric.buildActivity(MainStoreActivity.class)).get();
        Harness.waitFor(() -> Harness.backend().account("luis@twostore.example").has("registration_id"));
        assertEquals(new SharedPreferencesUtil(step1).getRegistrationId(),
                Harness.backend().account("luis@twostore.example").get("registration_id").getAsString());
        final RecyclerView categories = (RecyclerView) store.findViewById(R.id.recycler_category);
        Harness.waitFor(() -> categories.getAdapter().getItemCount() == 1);
        // Laying the screen out makes the RecyclerView bind its row views, which rowText reads.
        Harness.layout(store);
        assertEquals("Blusas", StoreTest.rowText(categories, 0, R.id.txtNameCategory));
        store.findViewById(R.id.btnInvitarAmigos).performClick();
        // The screen shows code_user, the code the backend gave the new account, not the code it
        // was referred with.
        CodigoReferidoActivity refer = Harness.next(store);
        assertEquals(Harness.backend().account("luis@twostore.example").get("code_user").getAsString(),
                ((TextView) refer.findViewById(R.id.txtCodigo)).getText().toString());
    }

    @Test
    public void registeringATakenEmailShowsTheBackendsMessage() throws Exception {
        StoreTest.openStore(1); // Moda Luna
        Harness.settle(); // its own notice shows before the sign-up's
        JSONObject json = new JSONObject();
        json.put("first_name", "Otra");
        json.put("last_name", "Ana");
        json.put("gender", 1);
        json.put("refer_code", "");
        json.put("email", Harness.EMAIL);
        json.put("password", "clave1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Register3Activity.class).putExtra("jsonRegister", json.toString());
        Register3Activity step3 = Harness.start(intent);
        Harness.waitFor(() -> "El correo ya está registrado".equals(Harness.alert()));
        assertFalse(MainStoreActivity.isLogin());
        assertEquals(2, new DAOConfig().getConfig().getOrganization_id());
        assertFalse(step3.isFinishing());
        // Dismissing the alert is what lets step three finish.
        ShadowDialog.getLatestDialog().dismiss();
        Harness.waitFor(step3::isFinishing);
    }

    @Test
    public void editProfileSavesNamesAndPhotoAndLogoutShowsTheLoginButton() throws Exception {
        StoreTest.openStore(0);
        Harness.logIn();
        ActivityController<MainStoreActivity> controller = Harness.open(Robolectric.buildActivity(MainStoreActivity.class));
        MainStoreActivity store = controller.get();
        header(store).findViewById(R.id.loginLayout).performClick();
        EditProfileActivity edit = Harness.next(store);
        ((EditText) edit.findViewById(R.id.txtEditNameProfile)).setText("Anita");
        RadioButton female = (RadioButton) edit.findViewById(R.id.radio_female);
        female.setChecked(true);
        // The screen's handler is called with the button, as a tap on it would.
        edit.changeGender(female);

        // A real PNG is written so the picked Uri points at readable image bytes.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        edit.seleccionarImgPerfil(null);
        // seleccionarImgPerfil starts a picker for a result; the test answers that same intent
        // with RESULT_OK and the file's Uri, as a gallery would.
        Intent picker = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        edit.updateProfile(null);
        Harness.waitFor(edit::isFinishing);

        assertEquals("Anita", new DAOPerfil().getPerfil().getFirst_name());
        // Choosing female reaches the backend as gender "1".
        assertEquals("1", Harness.backend().account(Harness.EMAIL).get("gender").getAsString());
        String image = new DAOPerfil().getPerfil().getUrlImage();
        // The message argument prints the actual URL if it does not point into the backend's
        // profile images.
        assertTrue(image, image.startsWith("http://127.0.0.1:8085/media/image_profile"));
        assertEquals("Anita López", ((TextView) header(store).findViewById(R.id.txtUserName)).getText().toString());

        header(store).findViewById(R.id.loginLayout).performClick();
        edit = Harness.next(store);
        // The store is paused while the edit screen logs out and resumed after, so its resume runs
        // with the user already logged out.
        controller.pause();
        edit.logOut(null);
        controller.resume();
        assertFalse(MainStoreActivity.isLogin());
        // Logout puts the public email and organization 1 back into the stored config.
        assertEquals(store.getString(R.string.public_email), new DAOConfig().getConfig().getEmail());
        assertEquals(1, new DAOConfig().getConfig().getOrganization_id());
        assertEquals(View.VISIBLE, header(store).findViewById(R.id.btnGoLogin).getVisibility());
    }

    @Test
    public void referralSharesTheUsersCodeAndTheStoreHomeOffersIt() throws Exception {
        MainStoreActivity store = StoreTest.openStore(0);
        Harness.logIn();
        store = Robolectric.buildActivity(MainStoreActivity.class).setup().get();
        assertEquals(View.VISIBLE, store.findViewById(R.id.sectionReferLayout).getVisibility());
        store.findViewById(R.id.btnInvitarAmigos).performClick();
        CodigoReferidoActivity refer = Harness.next(store);
        assertEquals("ANA123", ((TextView) refer.findViewById(R.id.txtCodigo)).getText().toString());
        // Both amounts come from the invite data saved for the logged-in user.
        assertEquals("Da: $50", ((TextView) refer.findViewById(R.id.txtDa)).getText().toString());
        assertEquals("Recibe: $50", ((TextView) refer.findViewById(R.id.txtRecibe)).getText().toString());
        // No "@@" may remain in the description, so every marker in its text was filled in.
        assertFalse(((TextView) refer.findViewById(R.id.txtdescription)).getText().toString().contains("@@"));
        refer.share(null);
        // share starts a chooser; the send intent it wraps is the EXTRA_INTENT extra, whose text
        // must carry the code.
        Intent chooser = shadowOf(refer).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("ANA123"));
        // With invitejson cleared, a new referral screen has no code, and share starts no
        // activity.
        new SharedPreferencesUtil(refer).saveStrSharedPreference("invitejson", "");
        CodigoReferidoActivity noCode = Robolectric.buildActivity(CodigoReferidoActivity.class).setup().get();
        noCode.share(null);
        assertNull(shadowOf(noCode).getNextStartedActivity());

        // With the session flag false, the same button starts LoginActivity with type "refer"
        // instead of the referral screen.
        new SharedPreferencesUtil(store).saveBooleanSharedPreference(store.getString(R.string.spSession), false);
        store.findViewById(R.id.btnInvitarAmigos).performClick();
        Intent login = shadowOf(store).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("refer", login.getStringExtra("type"));
    }

    @Test
    public void loyaltyCardShowsTheBackendsStateAndOpensItsQr() throws Exception {
        StoreTest.openStore(0);
        Harness.logIn();
        MainStoreActivity store = Harness.open(Robolectric.buildActivity(MainStoreActivity.class)).get();
        Harness.drawer(store, R.id.nav_lealtad);
        LealtadActivity card = Harness.next(store);
        final TextView first = (TextView) card.findViewById(R.id.txtFirstName);
        // Card data loads asynchronously; the first name being set shows the reply has been
        // applied.
        Harness.waitFor(() -> first.getText().length() > 0);
        assertEquals("Ana", first.getText().toString());
        assertEquals("0", ((TextView) card.findViewById(R.id.txtorders_count)).getText().toString());
        assertEquals("5", ((TextView) card.findViewById(R.id.txtnext_reward_count)).getText().toString());
        // The seeded account yields two achievement views, a hidden visits section and a visible
        // wallet with its balance.
        assertEquals(2, ((LinearLayout) card.findViewById(R.id.content_achievent)).getChildCount());
        assertEquals(View.GONE, card.findViewById(R.id.seccion_visitas).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.layoutWallet).getVisibility());
        assertEquals("125.50", ((TextView) card.findViewById(R.id.txtwallet_balance)).getText().toString());

        // The chart service that draws the QR, stood in for here: it records what it is asked.
        final List<Uri> charts = new ArrayList<>();
        // The QR is loaded through Picasso's shared singleton, so reflection replaces it with one
        // whose handler answers chart requests with a blank bitmap and records each Uri.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, new Picasso.Builder(card).addRequestHandler(new RequestHandler() {
            @Override
            public boolean canHandleRequest(Request data) {
                // Only requests to the chart host reach this handler; any other request goes to
                // Picasso's built-in handlers.
                return "chart.googleapis.com".equals(data.uri.getHost());
            }

            @Override
            public Result load(Request request, int networkPolicy) {
                charts.add(request.uri);
                return new Result(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888), Picasso.LoadedFrom.NETWORK);
            }
        }).build());
        try {
            card.findViewById(R.id.layoutImgLealtad).performClick();
            final QRLealtadActivity qr = Harness.next(card);
            assertEquals("TS00001", ((TextView) qr.findViewById(R.id.txtcard_id)).getText().toString());
            assertEquals("López", ((TextView) qr.findViewById(R.id.txtLastName)).getText().toString());
            Harness.waitFor(() -> ((ImageView) qr.findViewById(R.id.imgMainQR)).getDrawable() != null);
            // The chl parameter of the first chart request must carry the card id, which is the
            // text the QR encodes.
            assertEquals("TS00001", charts.get(0).getQueryParameter("chl"));
            qr.goProfile(null);
            assertEquals(EditProfileActivity.class.getName(), shadowOf(qr).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Clearing the singleton in finally keeps this Picasso, built on the card activity,
            // out of later tests, which then get a default one.
            singleton.set(null, null);
        }
    }
}
