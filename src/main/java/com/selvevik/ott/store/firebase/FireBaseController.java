/*
 * Wraps Firebase Realtime Database access under the "user" node, plus one Firebase Storage upload.
 * Most methods build a path from FB_USER and optional child and subChild segments. A null child
 * targets "user" itself, and a null subChild stops at "user/child". upLoadData writes or pushes
 * values, getFistData attaches a value listener, and listenDataResult turns child events into the
 * ADD, CHANGE, REMOVE and MOVE codes for a callback. That child listener is kept in a field so
 * removeListener can detach it later. All calls share one root reference, made once by the
 * singleton.
 */
package com.selvevik.ott.store.firebase;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

public class FireBaseController {
	/**
	 * Created on the first getFBController call and reused afterwards.
	 */
	private static FireBaseController controller;
	private DatabaseReference mData;
	/**
	 * Holds only the most recent child listener, because each listenDataResult call replaces it;
	 * removeListener acts on this value.
	 */
	private ChildEventListener eventListener;
	/**
	 * Event codes passed as the second argument of ITFFireBaseResult.fireBaseResult.
	 */
	public static final int ADD = 0;
	public static final int CHANGE = 1;
	public static final int REMOVE = 2;
	public static final int MOVE = 3;
	public static final String FB_USER = "user";

	public static FireBaseController getFBController() {
		if (controller == null) {
			controller = new FireBaseController();
		}
		return controller;
	}

	private FireBaseController() {
		// Root of the default database; every path in this class starts from here.
		mData = FirebaseDatabase.getInstance().getReference();
	}

	/**
	 * With isPush true, push() adds a new child with a generated key, so repeated calls add
	 * entries; with false, setValue replaces whatever is at the path. For example, child "a",
	 * subChild null and isPush true writes to user/a/<generated key>. The completion listener is
	 * optional.
	 */
	public <T> void upLoadData(String child, String subChild, T pObject,
			boolean isPush, OnCompleteListener<Void> listener) {
		if (isPush) {
			// When child is null, subChild is ignored even if it is set.
			if (child == null)
				if (listener != null) {
					mData.child(FB_USER).push().setValue(pObject)
							.addOnCompleteListener(listener);
				} else {
					mData.child(FB_USER).push().setValue(pObject);
				}
			else if (subChild == null)
				if (listener != null) {
					mData.child(FB_USER).child(child).push()
							.setValue(pObject).addOnCompleteListener(listener);
				} else {
					mData.child(FB_USER).child(child).push().setValue(pObject);
				}
			else
				if (listener != null) {
					mData.child(FB_USER).child(child).child(subChild).push()
							.setValue(pObject).addOnCompleteListener(listener);
				} else {
					mData.child(FB_USER).child(child).child(subChild).push()
							.setValue(pObject);
				}

		} else {
			if (child == null)
				if (listener != null) {
					mData.child(FB_USER).setValue(pObject)
							.addOnCompleteListener(listener);
				} else {
					mData.child(FB_USER).setValue(pObject);
				}
			else if (subChild == null)
				if (listener != null) {
					mData.child(FB_USER).child(child).setValue(pObject)
							.addOnCompleteListener(listener);
				} else {
					mData.child(FB_USER).child(child).setValue(pObject);
				}

			else if (listener != null) {
				mData.child(FB_USER).child(child).child(subChild)
						.setValue(pObject).addOnCompleteListener(listener);
			} else {
				mData.child(FB_USER).child(child).child(subChild)
						.setValue(pObject);
			}
		}
	}

	/**
	 * The value listener fires with the current data and again on each change while it stays
	 * attached; it is not kept in eventListener.
	 */
	public void getFistData(String child, String subChild,
			ValueEventListener valueEventListener) {
		if (child == null)
			mData.child(FB_USER).addValueEventListener(valueEventListener);
		else if (subChild == null)
			mData.child(FB_USER).child(child)
					.addValueEventListener(valueEventListener);
		else
			mData.child(FB_USER).child(child).child(subChild)
					.addValueEventListener(valueEventListener);
	}

	/**
	 * Receives each child snapshot together with one of the ADD, CHANGE, REMOVE or MOVE codes.
	 */
	public interface ITFFireBaseResult {
		void fireBaseResult(DataSnapshot value, int event);
	}

	public void listenDataResult(String child, String subChild,
			final ITFFireBaseResult resultListener) {
		// The previous-sibling key argument s is not passed on to resultListener.
		eventListener = new ChildEventListener() {
			@Override
			public void onChildAdded(DataSnapshot dataSnapshot, String s) {
				resultListener.fireBaseResult(dataSnapshot, FireBaseController.ADD);
			}

			@Override
			public void onChildChanged(DataSnapshot dataSnapshot, String s) {
				resultListener.fireBaseResult(dataSnapshot, FireBaseController.CHANGE);
			}

			@Override
			public void onChildRemoved(DataSnapshot dataSnapshot) {
				resultListener.fireBaseResult(dataSnapshot, FireBaseController.REMOVE);
			}

			@Override
			public void onChildMoved(DataSnapshot dataSnapshot, String s) {
				resultListener.fireBaseResult(dataSnapshot, FireBaseController.MOVE);
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {

			}
		};
		if (child == null)
			mData.child(FB_USER).addChildEventListener(eventListener);
		else if (subChild == null)
			mData.child(FB_USER).child(child)
					.addChildEventListener(eventListener);
		else
			mData.child(FB_USER).child(child).child(subChild)
					.addChildEventListener(eventListener);
	}

	/**
	 * Uses all three segments with no null fallback, deleting user/child/subChild/leafChild.
	 */
	public void removeData(String child, String subChild, String leafChild) {
		mData.child(FB_USER).child(child).child(subChild).child(leafChild).removeValue();
	}

	/**
	 * Detaches the stored listener only from user/child/subChild, so it must match the path given
	 * to listenDataResult.
	 */
	public void removeListener(String child, String subChild) {
		if (eventListener != null) {
			mData.child(FB_USER).child(child).child(subChild)
					.removeEventListener(eventListener);
		}
	}

	/**
	 * Uploads the bytes to a Storage object named by the id in decimal, so id 42 becomes object
	 * "42". The outcome is reported through the two listeners.
	 */
	public void updataInStore(byte[] data, long id, OnFailureListener onFailureListener,
							  OnSuccessListener<UploadTask.TaskSnapshot> onSuccessListener) {
		FirebaseStorage storage = FirebaseStorage.getInstance();
		StorageReference storageRef = storage
				.getReferenceFromUrl("gs://YOUR_PROJECT_ID.appspot.com");
		StorageReference fileRef = storageRef.child(id + "");

		UploadTask uploadTask = fileRef.putBytes(data);

		// Register observers to listen for when the upload is done or if it fails
		uploadTask.addOnFailureListener(onFailureListener)
				.addOnSuccessListener(onSuccessListener);
	}

}
