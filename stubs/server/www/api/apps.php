{"apps":[
{"app":{"id":"1","title":"Green Leaves","desc":"Leaves that drift in the wind.","package":"com.example.greenleaves"}},
{"app":{"id":"2","title":"Purple Night","desc":"A night sky full of stars.","package":"com.example.purplenight"}},
{"app":{"id":"3","title":"Blue Sea","desc":"Waves on a calm sea.","package":"com.example.bluesea"}}
]}
