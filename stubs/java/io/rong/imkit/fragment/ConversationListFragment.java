/*
 * Stand-in for RongCloud IM kit's ConversationListFragment: lists the conversations the in-memory
 * kit keeps (of the types named in the uri's query, all when no uri is set), most recent first, by
 * title. A tap goes to the app's ConversationListBehaviorListener, and when that leaves it, opens
 * the conversation through RongIM.startConversation.
 */
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class ConversationListFragment extends Fragment {

	private Uri uri;
	private List<Conversation> conversations = new ArrayList<Conversation>();
	private ArrayAdapter<String> adapter;

	public static ConversationListFragment getInstance() {
		return new ConversationListFragment();
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
				new ArrayList<String>());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Conversation conversation = conversations.get(position);
				RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
				if (listener == null || !listener.onConversationClick(getActivity(), view,
						new UIConversation(conversation))) {
					RongIM.getInstance().startConversation(getActivity(), conversation.getConversationType(),
							conversation.getTargetId(), conversation.getConversationTitle());
				}
			}
		});
		return listView;
	}

	@Override
	public void onResume() {
		super.onResume();
		conversations.clear();
		adapter.clear();
		for (Conversation conversation : RongIMClient.getInstance().getConversationList()) {
			if (uri == null || uri.getQueryParameter(conversation.getConversationType().getName()) != null) {
				conversations.add(conversation);
				adapter.add(conversation.getConversationTitle());
			}
		}
		adapter.notifyDataSetChanged();
	}
}
