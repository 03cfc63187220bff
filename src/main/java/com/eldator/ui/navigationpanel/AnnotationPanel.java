/*
 * Shows the host document's supported markup annotations in a list and keeps that list in step
 * with annotation changes. A tab move triggers refresh. refresh gets the observable and container
 * from the host fragment, registers this panel as an observer and asks the container for its
 * annotations. The retrieval callback and the add, remove and update notifications post every
 * adapter change to the UI handler, so the list is only edited on that handler's thread, in
 * arrival order. invalidate unregisters the observer and empties the list, and tapping a row
 * dispatches a go-to-page command for that annotation.
 */
package com.eldator.ui.navigationpanel;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.eldator.annotating.AnnotatingObservable;
import com.eldator.annotating.AnnotatingObserver;
import com.eldator.document.Annotatable;
import com.eldator.document.callbacks.AnnotationsRetrievedCallback;
import com.eldator.fixedStrings.k;
import com.eldator.model.APA.Annotation;
import com.eldator.model.APA.MarkupAnnotation;
import com.eldator.navigation.Destination;
import com.eldator.utils.IntRange;
import com.eldator.utils.dispatch.android.Command;
import com.rendavan.iannotate.R;

public class AnnotationPanel extends NavigationPanel implements AnnotationsRetrievedCallback, AnnotatingObserver, AdapterView.OnItemClickListener {
	public interface Target
	{
		public AnnotatingObservable getAnnotatingObservable();
		public Annotatable getAnnotatableContatiner();
	}
	private ListView m_listView;
	private AnnotationListAdapter m_adapter;
	private AnnotatingObservable m_annotatingObservable;
	private Annotatable m_annotatableContainer;
	
	public AnnotationPanel(NavigationPanelFragment.TabKey tabKey, NavigationPanelFragment host) {
		super(tabKey, host);
		// The layout is inflated with the application context and no parent view; the empty view
		// appears whenever the adapter holds no rows.
		m_rootView = LayoutInflater.from(host.getActivity().getApplicationContext()).inflate(R.layout.navpanel_annotation, null);
		m_listView = (ListView)m_rootView.findViewById(R.id.listAnnotation);
		m_listView.setEmptyView(m_rootView.findViewById(R.id.annotation_empty_view));
		m_listView.setOnItemClickListener(this);
		m_adapter = new AnnotationListAdapter(host.getActivity().getApplicationContext());
		m_listView.setAdapter(m_adapter);
	}
	
	@Override
	protected void invalidate()
	{
		super.invalidate();
		if (m_annotatingObservable != null)
		{
			m_annotatingObservable.removeObserver(this);
			m_annotatingObservable = null;
		}
		m_annotatableContainer = null;
		m_adapter.clear();
	}
	
	@Override
	protected void refresh()
	{
		// Loading happens once per invalid period, and only while this tab is visible. If the host
		// has no observable, validate is skipped, the panel stays invalid and the next refresh
		// tries again.
		if (!isValid() && isVisibleTab())
		{
			m_annotatingObservable = m_hostFragment.getAnnotatingObservable();
			if (m_annotatingObservable != null)
			{
				validate();
				// The observer is registered before the annotations are requested.
				m_annotatingObservable.addObserver(this);
				m_annotatableContainer = m_hostFragment.getAnnotatableContatiner();
				if (m_annotatableContainer != null)
				{
					m_annotatableContainer.requestAnnotations(true, this);
				}
			}
		}
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	@Override
	public void didMoveToTab() {
		super.didMoveToTab();
		refresh();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Positions come straight from the adapter, so the row's item is cast to the markup type
		// it was inserted as.
		final MarkupAnnotation markupAnno = (MarkupAnnotation)m_adapter.getItem(position);
		if (markupAnno != null)
		{
			new Command(k.FS_gotoPage, new Destination(markupAnno)).dispatch();
		}
	}
	
	/**
	 * Returns true only for text markup, text and ink type ids; falling into the empty default
	 * leaves the result unchanged.
	 */
	protected static boolean annotationTypeIsSupported(final Annotation annot)
	{
		boolean supportsType = false;
		switch(annot.typeId())
		{
		case FS_APATextMarkup:
		case FS_APAText:
		case FS_APAInk:
			supportsType = true;
		default:
		}
		return supportsType;
	}

	@Override
	public void onRetrievedAnnotationsForPageRange(final Annotatable ac,
			boolean success, IntRange pageRange, boolean markupOnly,
			final Annotation[] annotationsInRange)
	{
		// Results are dropped if they come from a container other than the current one (for
		// example after invalidate set it to null), if the request failed or if the array is
		// empty. An empty array therefore leaves the existing rows in place.
		if (m_annotatableContainer == ac && 
				success &&
				annotationsInRange.length > 0)
		{
			// The handler runs posted runnables in order, so this clear happens before the inserts
			// posted below.
			m_uiHandler.post(new Runnable() {
				@Override
				public void run() {
					m_adapter.clear();
				}
			});
			
			for (final Annotation anno : annotationsInRange)
			{
				if (anno instanceof MarkupAnnotation &&
						annotationTypeIsSupported(anno))
				{
					m_uiHandler.post(new Runnable() {
						@Override
						public void run() {
							m_adapter.insertAnnotation((MarkupAnnotation)anno);
						}
					});
				}
			}
		}
	}

	@Override
	public void onAnnotationAdded(final Annotation addedAnno) {
		// The instanceof test alone already rejects null; the same filter as the retrieval
		// callback decides which annotations reach the adapter.
		if (addedAnno != null &&
				addedAnno instanceof MarkupAnnotation &&
				annotationTypeIsSupported(addedAnno))
		{
			m_uiHandler.post(new Runnable() {
				@Override
				public void run() {
					m_adapter.insertAnnotation((MarkupAnnotation)addedAnno);
				}
			});
		}
	}

	@Override
	public void onAnnotationRemoved(final Annotation removedAnno) {
		if (removedAnno != null &&
				removedAnno instanceof MarkupAnnotation &&
				annotationTypeIsSupported(removedAnno))
		{
			m_uiHandler.post(new Runnable() {
				@Override
				public void run() {
					m_adapter.removeAnnotation((MarkupAnnotation)removedAnno);
				}
			});
		}
	}

	@Override
	public void onAnnotationUpdated(final Annotation updatedAnno) {
		if (updatedAnno != null &&
				updatedAnno instanceof MarkupAnnotation &&
				annotationTypeIsSupported(updatedAnno))
		{
			m_uiHandler.post(new Runnable() {
				@Override
				public void run() {
					m_adapter.updateAnnotation((MarkupAnnotation)updatedAnno);
				}
			});
		}
	}

}
