/*
 * Shows the options of one product classifier in a list and lets the user pick them, passing
 * choices back to ProductDetailActivity. onCreate reads the product, the classifier, its position
 * and the product's classifiers from the intent, then getOrgClassifiers builds the option list,
 * removes duplicate ids, marks earlier choices and hands the list to the adapter. init wires the
 * list, click handling and toolbar. A tap on a required classifier sends one option back and
 * closes; otherwise it toggles the option within the max_selected limit and sends the whole
 * selection back after every tap.
 */
package com.elbebex.twostore.views.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.elbebex.twostore.BO.Classifier;
import com.elbebex.twostore.BO.OrgClassifier;
import com.elbebex.twostore.BO.Product;
import com.elbebex.twostore.BO.Stock;
import com.elbebex.twostore.DAO.DAOConfig;
import com.elbebex.twostore.R;
import com.elbebex.twostore.listeners.RecyclerItemClickListener;
import com.elbebex.twostore.views.adapters.OrgClassifierAdapter;

import java.util.ArrayList;

public class OrgClassifierListActivity extends AppCompatActivity {
    final String TAG = getClass().getSimpleName();

    int position_classifier;

    /**
     * Static field, reassigned by init on every onCreate.
     */
    public static RecyclerView recyclerView;

    public OrgClassifierAdapter adapter;
    LinearLayoutManager mlayoutManager;
    OrgClassifier lastOrgclassifier;
    DAOConfig daoConfig;
    ArrayList<OrgClassifier> orgClassifier_list ;
    ArrayList<Classifier> classifiers_fromProduct;
    ArrayList<Classifier> classifiers_selected;
    /**
     * Option ids in order of first appearance; removeDupes rebuilds the list in this order.
     */
    ArrayList<String> ids_orgsClassifirs = new ArrayList<>();

    TextView txtClassifierSelectOne;
    Product product;
    Classifier classifier;
    ArrayList<OrgClassifier> orgClassifiers_seleccionados;



    /**
     * Stays 0 when the classifier is required, because only non-required classifiers read their
     * limit.
     */
    int max_selected = 0;
    int lastSelected = 0 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_classifier_list);

        orgClassifier_list = new ArrayList<>();
        classifiers_selected =new ArrayList<>();
        orgClassifiers_seleccionados = new ArrayList<>();
        txtClassifierSelectOne = (TextView)findViewById(R.id.txtClassifierSelectOne);

        adapter = new OrgClassifierAdapter(OrgClassifierListActivity.this);

        // Loading only happens when a classifier extra is present, but init runs in every case.
        if (getIntent().hasExtra("classifier")) {
            product = (Product) getIntent().getSerializableExtra("product");
            classifier =(Classifier)getIntent().getSerializableExtra("classifier");
            if (!classifier.isRequired()){
                max_selected = classifier.getMax_selected();
                txtClassifierSelectOne.setText("Selecciona hasta "+ max_selected+":" );
            }

            position_classifier = getIntent().getIntExtra("position_classifier",-1);
            classifiers_fromProduct= (ArrayList<Classifier>) getIntent().getSerializableExtra("classifiers");
            // The loop variable shadows the classifier field; after the loop, classifier again
            // means the field read from the intent.
            for (Classifier classifier : classifiers_fromProduct){
                // Only classifiers with a chosen option are kept, so getOrgClassifiers can call
                // getOrgClassifier_selected on them without a null result.
                if (classifier.getOrgClassifier_selected()!=null){
                    classifiers_selected.add(classifier);
                }
            }
            // Replaces the empty list made above, so toggles edit the classifier's own list of
            // chosen options.
            orgClassifiers_seleccionados = classifier.getOrganizationClassifieresSelected();
            setTitle(classifier.getName());

            // Must run after classifiers_selected is filled, because that list decides how options
            // are filtered by stock.
            getOrgClassifiers();
        }
        init();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the exit animation to the transition that super.onBackPressed starts.
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public void init(){
        recyclerView = (RecyclerView) findViewById(R.id.recycler_orgclassifiers);

        //implementaci√≥n del onClick
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            public void onItemClick(View view, int position) {
                OrgClassifier org_selected = orgClassifier_list.get(position);
                // A required classifier is single-choice: the tapped option goes straight back to
                // ProductDetailActivity and the screen closes.
                if(classifier.isRequired()){
                    ProductDetailActivity.setOrgSelected(org_selected, position_classifier);
                    onBackPressed();
                }else{
                    seleccionarNoRequeridos(view,position);
                }

            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
        // The layout manager must exist before setupList attaches it.
        mlayoutManager = new LinearLayoutManager(this);
        setupList();

        setToolbar();
    }

    /**
     * Toggles one option. size_selected is read before the change, so with max_selected 2 and two
     * options already chosen, a third tap is ignored, but tapping a chosen one still removes it.
     */
    public void seleccionarNoRequeridos(View view,int postition){
        OrgClassifier org_selected = orgClassifier_list.get(postition);
        int size_selected = orgClassifiers_seleccionados.size();
        if (org_selected.isSelected()){
            orgClassifier_list.get(postition).setSelected(false);
            // Removes entries whose id matches the deselected option.
            for(int i=0;i<orgClassifiers_seleccionados.size();i++){
                if (orgClassifiers_seleccionados.get(i).getId().equals(org_selected.getId())){
                    orgClassifiers_seleccionados.remove(i);
                }
            }
        }else{
            if (size_selected < max_selected){
                orgClassifier_list.get(postition).setSelected(true);
                orgClassifiers_seleccionados.add(org_selected);
            }
        }
        // Refreshes the list and pushes the current selection to ProductDetailActivity after every
        // tap, even when nothing changed.
        adapter.replace(orgClassifier_list);
        ProductDetailActivity.setOrgSelected(orgClassifiers_seleccionados, position_classifier);
    }

    public void setupList(){
        recyclerView.setLayoutManager(mlayoutManager);
        recyclerView.setAdapter(adapter);
    }

    public void getOrgClassifiers(){
        // Stock products only offer options that appear in some stock entry; other products list
        // every option of the matching classifier.
        if (product.isWith_stock()){
            if (classifiers_selected.size()<1){
                getOrgClassifierWithStock();
            }else{
                // Keeps this classifier's option from each stock whose other options agree with
                // the choices already made. Example: stocks (Red, S) and (Blue, M), this
                // classifier is size and Red is chosen; the first stock yields S, the second fails
                // on Blue and M is left out.
                for(Stock stock: product.getStock()){
                    // If a matching stock has no option for this classifier, this empty
                    // OrgClassifier keeps a null id and is left out of the list.
                    OrgClassifier aux_orgClassifier = new OrgClassifier();
                    boolean selected = true;
                    for(OrgClassifier orgClassifier:stock.getOrg_classifiers()){
                        if (orgClassifier.getClassifier().getId().equals(classifier.getId())){
                            aux_orgClassifier = orgClassifier;
                        }else{
                            for(Classifier aux_classifier: classifiers_selected){
                                if(orgClassifier.getClassifier().getId().equals(aux_classifier.getId())){
                                    // A stock is rejected as soon as one of its options differs
                                    // from the option chosen for the same classifier.
                                    if (!orgClassifier.getId().equals(aux_classifier.getOrgClassifier_selected().getId())){
                                        selected = false;
                                    }
                                }
                            }
                        }
                    }
                    if (selected && aux_orgClassifier.getId() != null){
                        orgClassifier_list.add(aux_orgClassifier);
                        anadirSinDuplicar(ids_orgsClassifirs, aux_orgClassifier.getId());
                    }
                }
            }
        }else{
            for(Classifier classifier_aux: product.getClassifiers()){
                if (classifier_aux.getId().equals(classifier.getId())){
                    for(OrgClassifier orgClassifier:classifier_aux.getOrg_classifiers()){
                        orgClassifier_list.add(orgClassifier);
                        anadirSinDuplicar(ids_orgsClassifirs, orgClassifier.getId());
                    }
                }
            }
        }
        // If any step throws, only a log line is written and the adapter keeps its previous
        // contents.
        try {
            removeDupes(orgClassifier_list);
            seleccionInicial();
            adapter.replace(orgClassifier_list);
        } catch (Exception e) {
            Log.d("error", "error duplicados");
        }
    }

    /**
     * Marks the options chosen earlier, matching them by id, so a reopened screen shows them
     * checked.
     */
    public void seleccionInicial(){
        for(OrgClassifier org:classifier.getOrganizationClassifieresSelected()){
            for(OrgClassifier orgClassifier:orgClassifier_list){
                if (orgClassifier.getId().equals(org.getId())){
                    int position = orgClassifier_list.indexOf(orgClassifier);
                    orgClassifier_list.get(position).setSelected(true);
                }
            }
        }

    }

    /**
     * With no other choice made, every stock entry's option for this classifier is listed,
     * duplicates included until removeDupes runs.
     */
    public void getOrgClassifierWithStock(){
        for(Stock stock:product.getStock()){
            for(OrgClassifier orgClassifier:stock.getOrg_classifiers()){
                if (classifier.getId().equals(orgClassifier.getClassifier().getId())){
                    orgClassifier_list.add(orgClassifier);
                    anadirSinDuplicar(ids_orgsClassifirs, orgClassifier.getId());
                }
            }
        }
    }

    /**
     * Keeps the first option object for each id, in id order. Example: [A(1), B(2), A'(1)] with
     * ids [1, 2] becomes [A, B]. Lists of zero or one entry are left as they are.
     */
    public void removeDupes(ArrayList<OrgClassifier> arraylist) {
        if (arraylist.size()>1){
            ArrayList<OrgClassifier> auxlist = new ArrayList<>();
            boolean encontrado = false;
            for(String id:ids_orgsClassifirs){
                encontrado = false;
                for(OrgClassifier orgClassifier:arraylist){
                    if(id.equals(orgClassifier.getId())){
                        if (!encontrado){
                            auxlist.add(orgClassifier);
                            encontrado = true;
                        }
                    }
                }
            }
            // Refills the same list object in place, so callers holding a reference see the
            // result.
            arraylist.clear();
            arraylist.addAll(auxlist);
        }

    }

    /**
     * Adds the id only if absent and returns whether it was added; callers ignore the result.
     */
    public boolean anadirSinDuplicar(ArrayList<String> arraylist ,String id_skuCollaboration){
        boolean anadido = false;
        if(!arraylist.contains(id_skuCollaboration)){
            arraylist.add(id_skuCollaboration);
            anadido = true;
        }
        return anadido;
    }
}
